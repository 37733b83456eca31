package com.ralvimex.drive.emailsender

import java.util.Properties

import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

/**
 * Sends HTML mail through Gmail's SMTP server (SSL on port 465), signed in as user.
 */
class MailSender(private val user: String, private val password: String) {

    private val session: Session = Session.getInstance(Properties().apply {
        put("mail.transport.protocol", "smtp")
        put("mail.smtp.host", "smtp.gmail.com")
        put("mail.smtp.port", "465")
        put("mail.smtp.auth", "true")
        put("mail.smtp.ssl.enable", "true")
        put("mail.smtp.connectiontimeout", "30000")
        put("mail.smtp.timeout", "30000")
    }, object : Authenticator() {
        override fun getPasswordAuthentication() = PasswordAuthentication(user, password)
    })

    /**
     * recipients is a comma-separated list of addresses. A failure is only logged, so the caller's
     * coroutine goes on.
     */
    fun sendMail(subject: String, body: String, sender: String, senderName: String, recipients: String) {
        try {
            val message = MimeMessage(session)
            message.setFrom(InternetAddress(sender, senderName))
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients))
            message.subject = subject
            message.setContent(body, "text/html; charset=utf-8")
            Transport.send(message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
