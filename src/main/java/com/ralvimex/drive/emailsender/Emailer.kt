/*
 * Sends a mail from the account set in Firebase Remote Config to the configured recipients on a
 * background coroutine. It only sends when Util.isSendFailureEmails() returns true.
 */
package com.ralvimex.drive.emailsender

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import com.ralvimex.drive.utilities.Util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Emailer {
    /**
     * These values are read once, when the object is first used, so later Remote Config updates
     * are not seen here.
     */
    internal val emailId = FirebaseRemoteConfig.getInstance().getString(
            "email_id")
    internal val password = FirebaseRemoteConfig.getInstance().getString(
            "email_id_password")
    internal val recipients = FirebaseRemoteConfig.getInstance().getString(
            "email_recipients")

    fun sendEmailFromGmail(subject: String, body:String){

        // A new scope on Dispatchers.IO keeps the send off the caller's thread, and no result or
        // error reaches the caller.
        CoroutineScope(Dispatchers.IO).launch {
            val sender = MailSender(emailId, password)
            if (Util.isSendFailureEmails()){
                sender.sendMail(subject,
                        body,
                        emailId,
                        "Driver Support",
                        recipients)
            }
        }

    }
}
