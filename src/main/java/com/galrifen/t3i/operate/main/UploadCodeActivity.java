/*
 * Loads a two-character type followed by a hex payload, either from a text file picked in a file
 * dialog or typed into a field, and sends it as bytes to the device held by MyApplication. A
 * loaded file fills Code1, and sendCode always reads Code1 again, so the text in that field is
 * what gets sent. Upload checks MyApplication.isConnected() first. If there is no connection, it
 * may ask the user to turn on Bluetooth, then starts DoconnectActivity, and onActivityResult calls
 * sendCode when that screen returns. A successful send closes the shared socket, clears s_TTDevice
 * and finishes with RESULT_OK, while Done or the exit menu item finishes with RESULT_CANCELED.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lamerman.FileDialog;
import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.Messages.TTDeviceClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.codec.binary.Hex;

/*

    Upload Code Activity.

    This activity reads codes from a file and uploads the code to
    the connected device. If not connected, the user is shown a connect
    dialogue box so the he can connect to a device. Codes are entered in
    hex string format.
*/

public class UploadCodeActivity extends Activity
{
    EditText FileLocation;
    EditText Code1;
    Button fileopen,done,upload;
    /**
     * Payload and two-character type: set when a file is loaded and overwritten from Code1 in
     * sendCode.
     */
    String Code = "";
    String Type = "";

    /**
     * Each request code is distinct so onActivityResult can tell the file dialog, the connect
     * screen and the Bluetooth-enable prompt apart.
     */
    private static final int REQUEST_LOAD = 2;
    private static final int REQUEST_CONNECT_DEVICE = 3;
    private static final int REQUEST_ENABLE_BT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_code);

        FileLocation = (EditText) findViewById(R.id.editTextCodeFileLocation);
        Code1 = (EditText) findViewById(R.id.editTextCode1);
        fileopen = (Button) findViewById(R.id.buttonfileopen);
        done = (Button) findViewById(R.id.btnDoneUpload);
        upload = (Button)findViewById(R.id.buttonupload);

        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When this activity runs inside a parent activity, the result has to be set on
                // the parent so that whoever started the parent sees the cancel.
                if (getParent() == null)
                    setResult(RESULT_CANCELED);
                else
                    getParent().setResult(RESULT_CANCELED);
                finish();
            }
        });

        fileopen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InitiateFileDialog();
            }
        });


        upload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UploadCode();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_upload_code, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retval = false;
        switch (item.getItemId())
        {
            case R.id.menu_upload_exit:
            {
                // Reuses the Done button's handler so the menu exit and the button finish in
                // exactly the same way.
                done.performClick();
                retval = true;
                break;
            }
        }
        return retval;
    }

    public void InitiateFileDialog()
    {
        Intent intent = new Intent(getBaseContext(), FileDialog.class);
        // The dialog opens at the external storage root and lists only .txt files; the chosen path
        // comes back in the RESULT_PATH extra.
        intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
        intent.putExtra("CAN_SELECT_DIR", true);
        intent.putExtra("SELECTION_MODE", 1);
        intent.putExtra("FORMAT_FILTER", new String[] { "txt" });
        startActivityForResult(intent, REQUEST_LOAD);
    }

	@Override
	public synchronized void onActivityResult(int requestCode,int resultCode, Intent returnIntent)
	{
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_LOAD)
            {
                String path = returnIntent.getStringExtra("RESULT_PATH");
                if (!path.isEmpty())
                {
                    FileLocation.setText(path);
                    try
                    {
                        String  temp= ReadFile(path);
                        // ReadFile ends every line with a newline, so removing control characters
                        // and spaces joins all lines into one string; for example "D1 0A1B\n"
                        // becomes "D10A1B".
                        String filecontents = temp.replaceAll("\\p{Cntrl}","").replaceAll(" ","");

                        // Contents of two characters or fewer hold no payload and are ignored with
                        // no message shown.
                        if (filecontents.length() > 2)
                        {
                            if (isValidHexString(filecontents))
                            {
                                Code1.setText(filecontents);
                                // The split follows the type-then-payload format: "D10A1B" gives
                                // Type "D1" and Code "0A1B".
                                Code =  filecontents.substring(2);
                                Type =  filecontents.substring(0,2);
                            }
                            else
                            {
                                Toast errPath = Toast.makeText(this,getString(R.string.Code_contains_invalid_characters),Toast.LENGTH_LONG);
                                errPath.show();
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        Toast errfile = Toast.makeText(this,getString(R.string.Error_opening_file),Toast.LENGTH_LONG);
                        errfile.show();
                    }
                }
                else
                {
                    Toast errPath = Toast.makeText(this,getString(R.string.Error_accessing_path),Toast.LENGTH_LONG);
                    errPath.show();
                }
            }
        }
		// This runs whatever result the connect screen returns; sendCode reports its own failures
		// with a toast.
		if (requestCode == REQUEST_CONNECT_DEVICE)
		{
            sendCode();
		}
		// Once the user turns Bluetooth on, InitiateConnect runs again and this time reaches the
		// connect screen.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK)
		{
			InitiateConnect();
		}
	}

    private void UploadCode()
    {
        if (!MyApplication.isConnected())
            InitiateConnect();
        else
            sendCode();
    }

    private boolean isValidHexString(String hexstring)
    {
        String expression = "[0-9A-Fa-f]+";
        // Needs at least one hex digit and an even count, because decodeHex turns each pair of
        // digits into one byte.
        return hexstring.matches(expression) && hexstring.length()%2 == 0 && hexstring.length() > 0;
    }

    private boolean isValidType(String Type)
    {
        return (Type.length() != 0) && ((Type.equalsIgnoreCase("D1")) || (Type.equalsIgnoreCase("D2")));
    }

    private void sendCode()
	{
		try
		{
            TTDeviceClient device = MyApplication.s_TTDevice;
            // Reads the field again so that edits made after loading a file are what gets sent; no
            // spaces are removed here, so a typed space fails validation.
            String UserCode = Code1.getText().toString();
            if (UserCode.length() > 2)
            {
                Type =  UserCode.substring(0,2);
                Code =  UserCode.substring(2);
            }
            else
            {
                Type = "";
                Code = "";
            }

            if ((isValidHexString(Code)) && (isValidType(Type)))
            {
                // For example, "0A1B" decodes to the two bytes 0x0A and 0x1B.
                byte[] bCode = Hex.decodeHex(Code.toCharArray());

                if (Type.equalsIgnoreCase("D1"))
                    device.SendSecureCmdD1(bCode);
                if (Type.equalsIgnoreCase("D2"))
                    device.SendSecureCmdD2(bCode);

                // This is reached only when the send call returned without throwing; if the send
                // fails, the socket is left open and the error toast is shown instead.
                MyApplication.mmSocket.close();
                MyApplication.s_TTDevice = null;

                if (getParent() == null)
                    setResult(RESULT_OK);
                else
                    getParent().setResult(RESULT_OK);

                finish();
            }
            else
            {
                Toast.makeText(this, getString(R.string.Invalid_Code), Toast.LENGTH_LONG).show();
            }
		}
		catch (Exception e)
		{
            // A null device, an invalid hex pair or a failed send or close all end up here, and
            // the activity stays open.
            Toast errCodeSend = Toast.makeText(this,getString(R.string.Error_sending_code),Toast.LENGTH_LONG);
            errCodeSend.show();
		}
	}

	public String ReadFile( String filename ) throws IOException
    {
		// Each line is appended with a trailing newline, an empty file gives an empty string, and
		// the finally block closes the reader even when reading throws.
		BufferedReader br = new BufferedReader( new FileReader(filename));
	    try
		{
	        StringBuilder sb = new StringBuilder();
	        String line = br.readLine();

	        while (line != null)
			{
	            sb.append(line);
	            sb.append("\n");
	            line = br.readLine();
	        }
	        String everything = sb.toString();
	        return everything;
	    }
		finally
		{
	        br.close();
	    }
    }

	private void InitiateConnect()
	{
		// When Bluetooth is off, the user is asked to enable it first; a RESULT_OK from that
		// prompt comes back through onActivityResult and calls this method again.
		if (!MyApplication.mBluetoothAdapter.isEnabled())
		{
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		else
		{
			Intent InitiateConnect = new Intent(getApplicationContext(), DoconnectActivity.class);
			InitiateConnect.putExtra("BtSocket", "");
			startActivityForResult(InitiateConnect, REQUEST_CONNECT_DEVICE);
		}
	}
}
