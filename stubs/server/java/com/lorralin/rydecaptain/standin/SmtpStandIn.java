/*
 * Accepts SMTPS connections, each session on its own daemon thread, and keeps every finished
 * message in table mails instead of relaying it, checking sign-in against the sender account read
 * from table remote_config.
 */
package com.lorralin.rydecaptain.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the mail server of the app's failure e-mails (stand-in server only): SMTP over
 * SSL on 127.0.0.1:465 (the host the app's mail sender names reaches it through
 * stubs/server/hosts). It speaks what JavaMail needs: EHLO/HELO, AUTH PLAIN, MAIL, RCPT, DATA,
 * RSET, NOOP, QUIT. Only the sender account that remote config names (email_id,
 * email_id_password) may sign in; each message is kept in table mails (from, to, data).
 */
final class SmtpStandIn {
  static final int PORT = Integer.getInteger("standin.smtpsPort", 465);

  private SmtpStandIn() {}

  static void start(SSLContext ssl, InetAddress address) throws IOException {
    ServerSocket server = ssl.getServerSocketFactory().createServerSocket(PORT, 16, address);
    Thread accept = new Thread(() -> {
      while (true) {
        try {
          Socket client = server.accept();
          Thread session = new Thread(() -> session(client), "standin-smtp-session");
          session.setDaemon(true);
          session.start();
        } catch (IOException e) {
          return;
        }
      }
    }, "standin-smtp");
    accept.setDaemon(true);
    accept.start();
  }

  private static void session(Socket socket) {
    try (Socket s = socket;
         BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
         Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
      reply(out, "220 smtp stand-in ESMTP ready");
      boolean signedIn = false;
      String from = null;
      List<String> to = new ArrayList<>();
      for (String line; (line = in.readLine()) != null; ) {
        String verb = line.split(" ", 2)[0].toUpperCase();
        if (verb.equals("EHLO") || verb.equals("HELO")) {
          reply(out, "250-smtp stand-in\r\n250-AUTH PLAIN\r\n250 8BITMIME");
        } else if (verb.equals("AUTH")) {
          String[] words = line.split(" ");
          if (words.length < 2 || !words[1].equalsIgnoreCase("PLAIN")) {
            reply(out, "504 5.5.4 only AUTH PLAIN");
            continue;
          }
          if (words.length < 3) reply(out, "334 ");
          String response = words.length > 2 ? words[2] : in.readLine();
          // A response that is not valid Base64 throws here and ends the whole session, whereas an
          // RFC 4954 server replies 501 and keeps the connection open.
          signedIn = account(new String(Base64.getDecoder().decode(response.trim()), StandardCharsets.UTF_8));
          reply(out, signedIn ? "235 2.7.0 Accepted" : "535 5.7.8 Username and Password not accepted");
        } else if (verb.equals("MAIL")) {
          if (!signedIn) {
            reply(out, "530 5.7.0 Authentication Required");
            continue;
          }
          from = address(line);
          to.clear();
          reply(out, "250 2.1.0 OK");
        } else if (verb.equals("RCPT")) {
          if (from == null) {
            reply(out, "503 5.5.1 MAIL first");
            continue;
          }
          to.add(address(line));
          reply(out, "250 2.1.5 OK");
        } else if (verb.equals("DATA")) {
          if (to.isEmpty()) {
            reply(out, "503 5.5.1 RCPT first");
            continue;
          }
          reply(out, "354 Go ahead");
          StringBuilder data = new StringBuilder();
          for (String l; (l = in.readLine()) != null && !l.equals("."); ) {
            data.append(l.startsWith(".") ? l.substring(1) : l).append("\r\n");
          }
          Backend.insert("mails", "from", from, "to", String.join(",", to), "data", data.toString());
          from = null;
          to.clear();
          reply(out, "250 2.0.0 OK queued");
        } else if (verb.equals("RSET") || verb.equals("NOOP")) {
          // RSET here forgets only the sender and keeps the recipient list, unlike RFC 5321, where
          // RSET also drops the recipients and any buffered data.
          from = verb.equals("RSET") ? null : from;
          reply(out, "250 2.0.0 OK");
        } else if (verb.equals("QUIT")) {
          reply(out, "221 2.0.0 closing connection");
          return;
        } else {
          reply(out, "502 5.5.1 Unrecognized command");
        }
      }
    } catch (IOException | RuntimeException e) {
      System.err.println("[standin] smtp session ended: " + e);
    }
  }

  /** AUTH PLAIN's "authzid NUL user NUL password" against remote config's sender account. */
  private static boolean account(String plain) {
    String[] parts = plain.split("\0", -1);
    if (parts.length != 3) return false;
    return parts[1].equals(config("email_id")) && parts[2].equals(config("email_id_password"));
  }

  private static String config(String key) {
    Map<String, Object> row = Backend.find("remote_config", "key", key);
    return row == null ? null : Backend.str(row.get("value"));
  }

  /** The address in "MAIL FROM:&lt;a@b&gt;" or "RCPT TO:&lt;a@b&gt;". */
  private static String address(String line) {
    int open = line.indexOf('<');
    int close = line.indexOf('>', open + 1);
    return open < 0 || close < 0 ? line.substring(line.indexOf(':') + 1).trim() : line.substring(open + 1, close);
  }

  private static void reply(Writer out, String text) throws IOException {
    out.write(text + "\r\n");
    out.flush();
  }
}
