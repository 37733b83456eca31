/*
 * Holds running per-shift totals as text, split by job kind (ems, rac, taxi). setInitialValues
 * records the shift id, start odometer and start time and sets every count, distance and duration
 * to "0". Callers then update each total through its setter.
 */
package com.ralvimex.drive.model;

/**
 * No constructor is declared, so all fourteen fields of a new instance are null, and getters
 * return null, until setInitialValues runs.
 */
public class ShiftDetails
{
    private String shiftid;

    private String startkm;

    private String starttime;

    private String emsjobcount;
    private String racjobcount;
    private String taxijobcount;

    /**
     * Distances per job kind, seeded "0" like the counts; e.g. adding 12.5 km to "0" and storing
     * the sum gives "12.5".
     */
    private String emsjobkm;
    private String racjobkm;
    private String taxijobkm;

    private String emsduration;
    private String racduration;
    private String taxiduration;

    private String emsrejectcount;
    private String racrejectcount;

    /**
     * Writes all fourteen fields at once, so calling it again mid-shift resets every total to "0"
     * and replaces the id, start km and start time.
     */
    public void setInitialValues(String _shiftid, String _startkm, String _starttime)
    {
        shiftid = _shiftid;
        startkm = _startkm;
        starttime = _starttime;

        // Totals are strings; adding a job means parsing, summing and storing back, e.g. "2" plus
        // one job gives "3".
        emsjobcount = "0";
        racjobcount = "0";
        taxijobcount = "0";

        emsjobkm = "0";
        racjobkm = "0";
        taxijobkm = "0";

        emsduration = "0";
        racduration = "0";
        taxiduration = "0";

        // Reject counters exist for ems and rac only; there is no taxi reject field.
        emsrejectcount = "0";
        racrejectcount = "0";
    }

    public String getShiftid()
    {
        return shiftid;
    }

    public void setShiftid(String shiftid)
    {
        this.shiftid = shiftid;
    }

    public String getStartkm()
    {
        return startkm;
    }

    public void setStartkm(String startkm)
    {
        this.startkm = startkm;
    }

    public String getStarttime()
    {
        return starttime;
    }

    public void setStarttime(String starttime)
    {
        this.starttime = starttime;
    }

    public String getEmsjobcount() {
        return emsjobcount;
    }

    public void setEmsjobcount(String emsjobcount) {
        this.emsjobcount = emsjobcount;
    }

    public String getRacjobcount() {
        return racjobcount;
    }

    public void setRacjobcount(String racjobcount) {
        this.racjobcount = racjobcount;
    }

    public String getTaxijobcount() {
        return taxijobcount;
    }

    public void setTaxijobcount(String taxijobcount) {
        this.taxijobcount = taxijobcount;
    }

    public String getEmsjobkm() {
        return emsjobkm;
    }

    public void setEmsjobkm(String emsjobkm) {
        this.emsjobkm = emsjobkm;
    }

    public String getRacjobkm() {
        return racjobkm;
    }

    public void setRacjobkm(String racjobkm) {
        this.racjobkm = racjobkm;
    }

    public String getTaxijobkm() {
        return taxijobkm;
    }

    public void setTaxijobkm(String taxijobkm) {
        this.taxijobkm = taxijobkm;
    }

    public String getEmsduration() {
        return emsduration;
    }

    public void setEmsduration(String emsduration) {
        this.emsduration = emsduration;
    }

    public String getRacduration() {
        return racduration;
    }

    public void setRacduration(String racduration) {
        this.racduration = racduration;
    }

    public String getTaxiduration() {
        return taxiduration;
    }

    public void setTaxiduration(String taxiduration) {
        this.taxiduration = taxiduration;
    }

    public String getEmsrejectcount() {
        return emsrejectcount;
    }

    public void setEmsrejectcount(String emsrejectcount) {
        this.emsrejectcount = emsrejectcount;
    }

    public String getRacrejectcount() {
        return racrejectcount;
    }

    /**
     * Accepts any text, null included, without validation, like every setter in this class.
     */
    public void setRacrejectcount(String racrejectcount) {
        this.racrejectcount = racrejectcount;
    }
}
