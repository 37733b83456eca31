package com.belnonor.verification;

/**
 * The running verification's expectations: the numbers the flash call may come from and how many
 * of the caller's last digits form the code.
 */
interface FlashCallListener {
    String[] getNumbers();

    String getCountryCode();

    int getDigits();

    void onFlashCall(String incomingNumber);
}
