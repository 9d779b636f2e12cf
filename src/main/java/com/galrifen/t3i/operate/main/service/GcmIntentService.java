/*
 * Handles Google Cloud Messaging intents on a worker thread and acts on two kinds of XML payload
 * carried in the "message" extra. A "resend" payload lists serial numbers and a message id. The
 * scans for each serial number are reset to unsynced, the id is acknowledged to the web service,
 * and UploadService is started without backup so those scans go up again. A "magiccode" payload is
 * stored through the content provider helper and acknowledged the same way. Send-error and deleted
 * messages go to sendNotification, and the handler finishes by calling completeWakefulIntent.
 */
package com.galrifen.t3i.operate.main.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galrifen.t3i.operate.main.XMLWriter;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * As an IntentService, intents are queued and handled one at a time on a single background thread,
 * so a resend and a magic-code message never run at the same time here.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    String TAG = "gcm";
        
    public GcmIntentService() {
        // The name passed to the superclass names the worker thread.
        super("GcmIntentService");
      }

      @Override
      protected void onHandleIntent(Intent intent) {
          Bundle extras = intent.getExtras();
          GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
          // The getMessageType() intent parameter must be the intent you received
          // in your BroadcastReceiver.
          String messageType = gcm.getMessageType(intent);

          if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
              /*
               * Filter messages based on message type; message types that are
               * not handled here are ignored.
               */
              if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                      .equals(messageType)) {
                  sendNotification("Send error: " + extras.toString());
              } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                      .equals(messageType)) {
                  sendNotification("Deleted messages on server: "
                          + extras.toString());
                  // If it's a regular GCM message, do some work.
              } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                      .equals(messageType)) {
            	  // The whole XML payload arrives as one String under "message"; XMLWriter reads
            	  // its kind from the XML itself, not from the GCM message type.
            	  String XMLmessage = (String) extras.get("message");
            	  Log.i("Received message", XMLmessage);
            	  // Stays 0 when the payload has no msgid pair, and the acknowledgement then
            	  // reports id 0.
            	  Long msgid = 0L;
            	  String msgtype = XMLWriter.getMessageType(XMLmessage);
            	  // Nothing reassigns this, so both acknowledgements report OK whatever the
            	  // database calls return.
            	  String result = "OK";
            	  // Case-insensitive, so "Resend" also matches; the two checks are separate ifs,
            	  // but one string cannot equal both kinds.
            	  if(msgtype.equalsIgnoreCase("resend"))
            	  {
            		  List<String> serialnumbers = new ArrayList<String>();
            		  List<NameValuePair> nvps = XMLWriter.getResendXMLData(XMLmessage);
            		  
            		  // Serial numbers accumulate while msgid keeps the last value seen: pairs
            		  // serialnumber=A, serialnumber=B, msgid=42 give [A, B] and 42; a non-numeric
            		  // msgid makes Long.valueOf throw NumberFormatException.
            		  for(NameValuePair nvp : nvps)
            		  {
            			  if(nvp.getName().equalsIgnoreCase("serialnumber"))
            				  serialnumbers.add(nvp.getValue());
            			  if(nvp.getName().equalsIgnoreCase("msgid"))
            				  msgid = Long.valueOf(nvp.getValue());
            		  }
            		  int totalrowsreset = 0;
            		  for(String serialnumber : serialnumbers)
            		  {
            			  // Marking these scans unsent again is what lets the upload started below
            			  // pick them up.
            			  totalrowsreset += ttcontentproviderhelper.resetScanSyncStatus(serialnumber);
            		  }
            		  
            		  List<NameValuePair> ResendNVP = new ArrayList<NameValuePair>();
            		  ResendNVP.add(new BasicNameValuePair("msgid", msgid.toString()));
            		  ResendNVP.add(new BasicNameValuePair("Result", result));
            		  // The acknowledgement is posted before the upload starts, and its response
            		  // is not read.
            		  TTSyncHelper.callWebService(XMLWriter.writeResendXml(ResendNVP));
            		  Intent uploadintent = new Intent(this, UploadService.class);
    	              // Backup false makes UploadService skip MyApplication.backup and go straight
    	              // to syncing.
    	              uploadintent.putExtra("Backup", false);
    	              this.startService(uploadintent);
            	  }
            	  if(msgtype.equalsIgnoreCase("magiccode"))
            	  {
            		  String serialnumber = "";
            		  String code = "";
            		  String codeexpiry = "";
            		  String description = "";
            		  
            		  List<NameValuePair> nvps = XMLWriter.getMagicCodeXMLData(XMLmessage);
            		  
            		  // Fields missing from the payload stay empty strings, and a repeated name
            		  // keeps its last value.
            		  for(NameValuePair nvp : nvps)
            		  {
            			  if(nvp.getName().equalsIgnoreCase("serialnumber"))
            				  serialnumber = nvp.getValue();
            			  if(nvp.getName().equalsIgnoreCase("msgid"))
            				  msgid = Long.valueOf(nvp.getValue());
            			  if(nvp.getName().equalsIgnoreCase("code"))
            				  code = nvp.getValue();
            			  if(nvp.getName().equalsIgnoreCase("codeexpiry"))
            				  codeexpiry = nvp.getValue();
            			  if(nvp.getName().equalsIgnoreCase("description"))
            				  description = nvp.getValue();
            		  }
            		  
            		  ttcontentproviderhelper.AddMagicCode(serialnumber, description, code, codeexpiry, msgid);
            		  
            		  List<NameValuePair> MagicCodeNVP = new ArrayList<NameValuePair>();
            		  MagicCodeNVP.add(new BasicNameValuePair("msgid", msgid.toString()));
            		  MagicCodeNVP.add(new BasicNameValuePair("Result", result));
            		  TTSyncHelper.callWebService(XMLWriter.writeMagicCode(MagicCodeNVP));
            	  }
              }
          }
          // Release the wake lock provided by the WakefulBroadcastReceiver.
          GcmBroadcastReceiver.completeWakefulIntent(intent);
      }

    private void sendNotification(String msg) {

    }
}
