/*
 * Stores and reads expense rows and their breakup rows through the two DAOs of one charge-details
 * database. Most calls run the DAO work on the IO dispatcher and return its result.
 */
package com.ralvimex.drive.farecomponent.repository

import com.ralvimex.drive.appcontroller.MyApplication
import com.ralvimex.drive.db.ChargeDetailsDao
import com.ralvimex.drive.db.ChargeDetailsDatabase
import com.ralvimex.drive.db.ChargesDao
import com.ralvimex.drive.farecomponent.model.ChargesDetails
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent.Expenses
import com.ralvimex.drive.farecomponent.placeholder.FareholderContent.PlaceholderItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExpenseRepository {

    /**
     * Fetched with the application instance when the repository is constructed, so the application
     * must already be reachable at that point.
     */
    private val chargeDetailsDatabase: ChargeDetailsDatabase =
        FareholderContent.getChargeDetailsDatabase(MyApplication.getInstance())
    val chargesDao: ChargesDao = chargeDetailsDatabase.chargesDao
    private val chargeDetailsDao: ChargeDetailsDao = chargeDetailsDatabase.chargeDetailsDao

    suspend fun insertChargesDetails(item: PlaceholderItem) {
        withContext(Dispatchers.IO) {
            chargesDao.insert(item)
        }
    }

    suspend fun getChargesDetails(): List<Expenses> {
        return withContext(Dispatchers.IO) {
            chargesDao.getChargesDetails()
        }
    }

    /**
     * Looks up breakup rows by the given id through the details DAO.
     */
    suspend fun getChargesBreakUpDetails(id: String): List<ChargesDetails> {
        return withContext(Dispatchers.IO) {
            chargeDetailsDao.getChargeDetails(id)
        }
    }

    /**
     * Runs in the caller's coroutine context without switching dispatchers, deleting charges
     * first, then breakup rows.
     */
    internal suspend fun removeExpenses() {
        chargesDao.deleteAll()
        chargeDetailsDao.deleteAll()
    }

    /**
     * Returns each expense item as a map key, paired with its list of breakup rows.
     */
    internal suspend fun loadExpensesWithBreakup(): Map<PlaceholderItem, List<ChargesDetails>> {
        return withContext(Dispatchers.IO) {
            chargesDao.loadExpensesWithBreakup()
        }
    }

    internal suspend fun insertExpenseBreakUp(details:ChargesDetails) {
        withContext(Dispatchers.IO) {
            chargeDetailsDao.insert(details)
        }
    }
}
