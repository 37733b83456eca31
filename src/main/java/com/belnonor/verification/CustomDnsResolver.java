/*
 * An OkHttp Dns that returns the system lookup's addresses with the IPv4 ones moved ahead of the
 * IPv6 ones, so connections try IPv4 first.
 */
package com.belnonor.verification;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * The system's lookup with IPv4 addresses tried first.
 */
class CustomDnsResolver implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = new ArrayList<>();
        for (InetAddress address : Dns.SYSTEM.lookup(hostname)) {
            // Inserting at 0 reverses the IPv4 addresses among themselves: A, B becomes B, A.
            if (address instanceof Inet4Address) addresses.add(0, address);
            else addresses.add(address);
        }
        return addresses;
    }
}
