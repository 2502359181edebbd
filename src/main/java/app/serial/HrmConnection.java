package app.serial;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import config.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 *  Encapsulates Bluetooth serial access to a paired device
 */
public final class HrmConnection {

	/*
	 * Connection streams
	 */
	InputStream input;
	BluetoothSocket socket;
	BufferedReader reader;
	LineNumberReader lineReader;
	
	/*
	 * Device name
	 */
	String deviceName;
	
	/**
	 *  Read from device
	 *  
	 *  @param buffer Buffer to fill
	 *  @param lenght Bytes to read
	 */
	public boolean read( byte buffer[], int lenght ) {
		// Returns true whenever the stream call does not throw. The count of bytes actually read
		// is not passed back, so the buffer may be only partly filled.
		try {
			input.read( buffer, 0, lenght );
			return true;
		} catch (Exception e) {
			Log.d( AppConfig.appName, "SerialConnector - Error reading data: " + e.getMessage(), e );
		}
		return false;
	}
	
	/*
	 * Android activity
	 */
	static Activity activity;
	
	/**
	 *  Set parent activity
	 */
	public static void setActivity( Activity _activity ) {
		activity = _activity;
	}
	
	/**
	 *  Connect to the device using Bluetooth
	 *  
	 *  @return True if connection is success, false if it is not possible
	 */
	public boolean connect( boolean reflectiveAccess ) {

        // Returns false rather than throwing on platforms without the Bluetooth classes.
        try {
			Class.forName( "android.bluetooth.BluetoothAdapter" );
		} catch (ClassNotFoundException e1) {
			return false;
		}

		if( deviceName == null ) {
			return false;
		}
			
		// Check default adapter & enable it
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				
		if( adapter == null ) {
			return false;
		}
				
		// The enable request is only started here, and the loop below runs at once without waiting
		// for the user's answer. activity must have been set through setActivity before this
		// point.
		if ( ! adapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(enableBtIntent, 2);
		}
				
		// Try to connect
		input = null;
				
		// Only bonded devices are tried. The first one whose name starts with deviceName and
		// accepts a connection wins, and the loop stops there.
		for( BluetoothDevice device : adapter.getBondedDevices() ) {
			// Connect to the selected device
			if( device.getName() == null || ! device.getName().startsWith( deviceName ) ) {
				continue;
			}
			
			// This device is it, try to connect
			if( input == null ) {
				try {
					// The reflective path opens RFCOMM channel 1 directly. Any lookup or
					// invocation failure lands in the generic catch below.
					if( reflectiveAccess ) {
						Method m = device.getClass().getMethod( "createRfcommSocket", new Class[] {int.class} );
						socket = (BluetoothSocket) m.invoke( device, 1 );
					} else {
						// Standard Bluetooth Serial Port Profile UUID.
						socket = device.createRfcommSocketToServiceRecord( UUID.fromString( "00001101-0000-1000-8000-00805F9B34FB" ) );
					}
					
					// Try to connect to serial port
					socket.connect();
					// input is set only after connect succeeds, so a non-null input is what marks
					// the connection as open.
					input = socket.getInputStream();
					reader = new BufferedReader( new InputStreamReader( input ) );
					lineReader = new LineNumberReader( reader );
				} catch (IOException e) {
					Log.e( AppConfig.appName, "Cannot connect to BT device", e );
					input = null;
				} catch (Exception e) {
					Log.e( AppConfig.appName, "Cannot find method to connect to BT device", e );
					input = null;
				}
				
				// A socket that failed to connect is closed before the next matching device is
				// tried.
				if( input == null ) {
					if( socket != null ) {
						try {
							socket.close();
						} catch (IOException e) {
						}
					}
				}
			}
			if( input != null ) {
				break;
			}
		}
		return input != null;
	}
	
	public void close() {
		// Close device
		try {
			if( lineReader != null ) {
				lineReader.close();
			}
			if( reader != null ) {
				reader.close();
			}
			if( input != null ) {
				input.close();
			}
		} catch (Exception e) {
			Log.e( AppConfig.appName, "Error disconnecting serial port", e );
		} finally {
			// input is cleared even when a close throws, so isConnected reports false afterwards.
			input = null;
		}
		
		if( socket != null ) {
			try {
				socket.close();
			} catch (IOException e) {
			} finally {
				socket = null;
			}
		}
	}
	
	/**
	 *  Is connected?
	 *  @return True if connected, false to disconnected
	 */
	public boolean isConnected() {
		return input != null;
	}

	/**
	 *  Read a line
	 *  @return Line, null if error
	 */
	public String readLine() {
		// Returns null both at end of stream and on any error, including a call before connect
		// when lineReader is still null.
		try {
			return lineReader.readLine();
		} catch (Exception e) {
			Log.e( AppConfig.appName, "Error reading line", e );
		}
		
		return null;
	}
	
	/**
	 * Set device name for serial connector
	 * @param _deviceName Device name
	 */
	public void setDeviceName( String _deviceName ) {
		deviceName = _deviceName;
	}
}
