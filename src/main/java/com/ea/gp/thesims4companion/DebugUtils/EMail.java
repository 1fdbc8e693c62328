/*
 * Builds a MIME message with a plain text part and an optional file attachment, then hands it to
 * an AsyncTask so SMTP delivery runs off the calling thread. The path overload fills in a fixed
 * subject, body, sender and recipient and attaches the file at that path. A true result only means
 * the message was built and the task started; delivery failures are logged in the background and
 * never reach the caller.
 */
package com.ea.gp.thesims4companion.DebugUtils;

import android.os.AsyncTask;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EMail {

    private static final String TAG = "Email";

    public static final boolean EMAIL_ON = true;

    public static synchronized boolean sendMail(String subject, String body, String sender, String recipients, File attachment) throws Exception {
        MimeMessage message;
        try {
            // These are the JVM-wide system properties, so the host set below stays in effect for
            // the whole process after this call.
            Properties props = System.getProperties();
            Logging.doLog(TAG, "sendMail", "properties host ", props.getProperty("mail.smtp.host"));

            // Setup mail server
            props.setProperty("mail.smtp.host", "mailhost.example");

            // Get session
            Session session = Session.getInstance(props);
            if (session == null) {
                Logging.doLog(TAG, "sendMail", "FAILED - to get session for email");
                return false;
            }
            // Logged again after the host is replaced, so the two log lines show the value before
            // and after.
            Logging.doLog(TAG, "sendMail", "properties host ", props.getProperty("mail.smtp.host"));

            // Define message
            message = new MimeMessage(session);
            // The address goes into the Sender header; no From address is set here.
            message.setSender(new InternetAddress(sender));
            message.setSubject(subject);

            // create the Multipart and add its parts to it
            Multipart mp = new MimeMultipart();

            // create and fill the first message part
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(body);
            mp.addBodyPart(textPart);

            // create the second message part
            if (attachment != null) {
                Logging.doLog(TAG, "sendMail", "attachement path: ", attachment.getPath());
                MimeBodyPart attachmentPart = new MimeBodyPart();
                // attach the file to the message
                FileDataSource fds = new FileDataSource(attachment);
                attachmentPart.setDataHandler(new DataHandler(fds));
                attachmentPart.setFileName(fds.getName());
                mp.addBodyPart(attachmentPart);
            }

            // add the Multipart to the message
            message.setContent(mp);

            // set the recipients, a comma separated list or a single address
            if (recipients.indexOf(',') > 0) {
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            } else {
                message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
            }
        }
        catch (Exception ex) {
            // Any failure while building the message, such as a malformed address, ends in a false
            // return instead of an exception.
            message = null;
        }
        if (message == null) {
            return false;
        }
        // Returns true as soon as the task is started; whether the send succeeds is not known
        // here.
        sendMessage(message);

        return true;
    }

    private static class SendMessageTask extends AsyncTask<MimeMessage, Integer, Long> {
        @Override
        protected Long doInBackground(MimeMessage... mimeMessages) {
            try {
                Logging.doLog(TAG, "doInBackground", "Transport.send()...");
                // Only the first message of the varargs array is sent; errors are logged and the
                // Long result is always null.
                Transport.send(mimeMessages[0]);
            }
            catch (Exception ex) {
                Logging.doLogException(TAG,"doInBackground", ex);
            }
            Logging.doLog(TAG, "doInBackground", "...Transport.send() called");
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            Logging.doLog(TAG, "onPostExecute", "...Transport.send() complete");
        }
    }

    private static void sendMessage(MimeMessage message) {
        Logging.doLog(TAG, "sendMessage", "starting async task...");
        SendMessageTask task = new SendMessageTask();
        task.execute(message);
        Logging.doLog(TAG, "sendMessage", "...async task started");
    }

    public static boolean sendMail(String path) throws Exception {
        File attachement = null;
        if (path != null) {
            // A null path leaves the attachment null, so the message carries only the text part.
            attachement = new File(path);
        }
        return sendMail("TSMG-Debug logcat log attached", "This is an automatically generated email from the TSMG app.  Attached is a log file sent at the specified time(in UTC format)",
                "sender@mail.example", "recipient@mail.example", attachement);
    }
}
