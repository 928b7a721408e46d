/*
 * Drives a weighing scale attached through a USB serial adapter and reports results through
 * ScaleListener. The constructor gets the USB service, builds the driver, reports how many devices
 * it enumerated and registers a receiver for permission and detach broadcasts. openDevice picks
 * the index-th matching adapter and asks for permission if needed; once permission is held,
 * DoOpenDevice initializes and configures the driver and starts ReadThread. The thread first
 * requests the scale ID, then runs a two-step handshake, and afterwards decodes weight frames.
 * State such as deviceOpened, initDone and pendingAck is shared between the caller, the broadcast
 * receiver and the thread, and close resets it for the next open.
 */
package norlavio;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import usb.ch34x.driver.Ch34xDriver;

public class AclasScaleUsb
{
	/**
	 * Status codes for the listener; the two GETDATE codes arrive through OnRcvWeight, and every
	 * other code the class sends arrives through OnReturnInfo.
	 */
	public static enum RTNCODE
	{
		/**串口打开成功*/
		RTNCODE_OPENSUCCESS,		
		/**秤初始化成功*/
		RTNCODE_INITSCALESUCCESS,
		/**获取数据成功*/
		RTNCODE_GETDATESUCCESS,
		/**获取数据失败*/
		RTNCODE_GETDATEERROR,
		/**设备不支持USB HOST*/
		ERRCODE_USBNOSUPPORT,	
		/**打开串口失败*/
		ERRCODE_OPENFAIL,		
		/**串口初始化错误*/
		ERRCODE_INITFAIL,	
		/**没有USB操作权限*/
		ERRCODE_NOPERMISSION,
		/**秤需更新固件*/
		ERRCODE_NEEDUPDATE,
		/**有多少个USB设备*/
		RTNCODE_DEVICENUM,
		/**USB设备拔出*/
		RTNCODE_USBUNMOUNT,
		/**获得相应的权限*/
		RTNCODE_GRANTPERMISSION,
		/**读ID*/
		RTNCODE_GETID
	}

	/**回传的通知消息*/
	public interface ScaleListener 
	{
		/**
		 * Called on the reader thread for each decoded frame; szWtinfo is the decoded frame text
		 * and iPortNo is deviceIndex.
		 */
		public void OnRcvWeight(RTNCODE eRtnCode, float fAmount, boolean bStableWt, String szWtinfo,int iPortNo);

		/**
		 * 当前返回的状态信息
		 * 
		 * @param eRtnCode    返回的代码
		 * @param szInfo      描述信息
		 */
		public void OnReturnInfo(RTNCODE eRtnCode, String szInfo);
	}
	
	public ScaleListener listener = null;             //回传的通知对象
	/**
	 * The same action names the PendingIntent, the receiver filter and the driver's permission
	 * action, so a permission result reaches usbReceiver only while these stay equal.
	 */
	static final String ACTION_USB_PERMISSION = "cn.wch.wchusbdriver.USB_PERMISSION";
	public Ch34xDriver driver = null ;
	public Context context = null;

	/**
	 * Becomes true as soon as driver initialization succeeds, even if the serial configuration
	 * then fails; close clears it, and the reader thread exits when it sees false.
	 */
	public boolean deviceOpened = false;   // 串口成功打开标志
	static final int INIT_STATE_NULL = -1;
	static final int INIT_STATE_INITED = 0;
	/**
	 * Once INITED, a later DoOpenDevice skips driver.initialize; openDevice sets it back to NULL
	 * first.
	 */
	public int initState = INIT_STATE_NULL;

	public ReadThread readThread = null;

	public PendingIntent permissionIntent;
	public UsbManager usbManager = null;
	
	public final byte[] cmdEnable = { (byte) 0xFE };
	public final byte[] cmdDisable = { (byte) 0xFD };
	
	/**
	 * Handshake sequences: the thread writes each one, then waits until its first four bytes show
	 * up in the input.
	 */
	public final byte[] aclasBytes = { 'A', 'C', 'L', 'A', 'S' };
	public final byte[] checkBytes = { 0x03, 0x05, 0x01, 0x04, 0x0c, 0x04, 0x03, 0x04, 0x01, 0x04 };
	/**
	 * Becomes true once step two of the handshake matches; while it is false, the retry countdown
	 * runs and handshake writes are allowed.
	 */
	public boolean pendingAck = false;
	/**
	 * Counts down on each non-empty read while the handshake is unfinished; weight frames are
	 * reported only while it is above 25.
	 */
	public int retryCount = 50;

	/**
	 * The bytes at positions 5 and 6 are the same flag pair that extractId looks for in the reply.
	 */
	public final byte[] readIdCmd = { (byte)0xAB,0,0,0,0, (byte)0x91,0x1B,0,0,0,0,0, 0x57 }; 
	/**
	 * While true, every non-empty read is treated as a possible ID reply and nothing else.
	 */
	public boolean  idRequested = false;
	public boolean  initDone = false;
	public int idRetries = 0;                 //重试回读id的次数
	public String scaleId = "";               //称的ID
	/**
	 * Position among matching adapters in the order getDeviceList iterates, not a system id.
	 */
	public int deviceIndex = -1;              //设备的索引
	/**
	 * System device id of the chosen adapter; the receiver ignores broadcasts for any other
	 * device.
	 */
	public int usbDeviceId = -1;              //USB设备ID

	public boolean receiverRegistered = false;
	/**
	 * A permission result only reports GRANTPERMISSION or NOPERMISSION and does not open anything,
	 * so the caller must call openDevice again once permission is granted.
	 */
	public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
					} else if (ACTION_USB_PERMISSION.equals(action)) {
						UsbDevice dev = intent
								.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						if (dev.getDeviceId()==usbDeviceId) {
							if (intent.getBooleanExtra(
									UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
								Log.d("AclasScalerSDK", "index:"+deviceIndex+" has granted permission");
								if(listener!=null)
								{
									listener.OnReturnInfo(RTNCODE.RTNCODE_GRANTPERMISSION,String.valueOf(deviceIndex)+",has granted permission");
								}
							} else {
								if(listener!=null)
								{
									listener.OnReturnInfo(RTNCODE.ERRCODE_NOPERMISSION,String.valueOf(deviceIndex)+",has no permission");
								}
							}
						}
					} 
					else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) 
					{
						Log.d("AclasScalerSDK", "ACTION_USB_DEVICE_DETACHED");
						UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						Log.d("AclasScalerSDK", "ACTION_USB_DEVICE_DETACHED1");
						String deviceName = device.getDeviceName();
						Log.d("AclasScalerSDK", "ACTION_USB_DEVICE_DETACHED2");
						if(device.getDeviceId()==usbDeviceId)
						{
							Log.d("AclasScalerSDK", "ACTION_USB_DEVICE_DETACHED3");
							// close also unregisters this receiver, so no further broadcasts
							// arrive until registerReceiver runs again, as openDevice does.
							close();
							if(listener != null)
								listener.OnReturnInfo(RTNCODE.RTNCODE_USBUNMOUNT,String.valueOf(deviceIndex));
						}
						Log.e("AclasScalerSDK",deviceName+" ACTION_USB_DEVICE_DETACHED");
					} else {
						Log.e("AclasScalerSDK", "......");
					}
				}
	};

	/**
	 * 注册广播接收器
	 */
	public final void registerReceiver()
	{
		// The flag keeps registration to once; unregistering a receiver that is not registered
		// makes Android throw IllegalArgumentException.
		if(!receiverRegistered)
		{
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			context.registerReceiver(usbReceiver,filter);
			receiverRegistered = true;
		}
	}
	
	/**
	 * 取消广播接收器
	 */
	public final void unregisterReceiver()
	{
		if(receiverRegistered)
		{
			context.unregisterReceiver(usbReceiver);
			receiverRegistered = false;
		}
	}
	
	public AclasScaleUsb(Context context, ScaleListener listener) 
	{
		this.context = context;
		this.listener = listener;
		// Get UsbManager from Android.
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		Log.d("AclasScalerSDK", "AclasScaleUsb 1");
		driver = new Ch34xDriver(usbManager, this.context, ACTION_USB_PERMISSION);
		scanDevices();
		registerReceiver();
	}
	
	/**
	 * 扫描可用的设备
	 */
	public void scanDevices()
	{
		// With driver set to null, openDevice later returns without doing anything.
		if (!driver.isHostSupported()) 
		{
			if(listener != null)
				listener.OnReturnInfo(RTNCODE.ERRCODE_USBNOSUPPORT,"Device not support USB host");
			driver = null;
			return;
		}

	    int iCount = driver.enumerateDevices();
	    if(listener!=null)
	    {
	      Log.d("AclasScalerSDK", "listener RTNCODE_DEVICENUM");
	      listener.OnReturnInfo(RTNCODE.RTNCODE_DEVICENUM,String.valueOf(iCount));
	    }
	    else
	    		Log.d("AclasScalerSDK", "listener null");
		Log.d("AclasScalerSDK", "ScanUsbList:"+iCount);
	}

	/**打开指定索引的设备
	 * @param index  设备的索引
	 */
	public void openDevice(int index)
	{
		// Registers again because close unregisters.
		registerReceiver();
		initState = INIT_STATE_NULL;
		this.deviceIndex = index;
		// Returns without any report if the device is already open or host mode was unsupported.
		if (false == deviceOpened && driver != null )
		{
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			// Counts matching adapters so that index 0 means the first match; with devices
			// iterated as A (match), B (other), C (match), index 1 selects C.
			int iTmp = -1;
			while (deviceIterator.hasNext()) 
			{
				UsbDevice device = deviceIterator.next();
				Log.d("AclasScalerSDK", device.getDeviceName() + " " + String.format("%04X:%04X",device.getVendorId() ,device.getProductId()));
				if(device.getVendorId() == 0x1A86 && device.getProductId() == 0x7523 || 
				device.getVendorId() == 0x1A86 && device.getProductId() == 0x5523)
				{
					iTmp++;
					Log.d("AclasScalerSDK", "AclasOpen iIndex:" + index + " iTmp:"+iTmp);
					if(driver!=null && iTmp==index)
					{
						usbDeviceId = device.getDeviceId();
						Log.d("AclasScalerSDK", "device id:"+usbDeviceId);
						// Without permission this only sends the request; the answer comes to
						// usbReceiver, and the device stays closed.
						if (!usbManager.hasPermission(device))
						{
							permissionIntent = PendingIntent.getBroadcast(
									context, 0, new Intent(ACTION_USB_PERMISSION), 0);
							usbManager.requestPermission(device, permissionIntent);
							Log.e("AclasScalerSDK", "has no permission");
						}
						else
						{
							Log.d("AclasScalerSDK", "has permission");
							driver.openDevice(index);
							Log.d("AclasScalerSDK", "driver.OpenDevice");
							DoOpenDevice();
						}
						break;
					}
				}
			}
		} else{
			return;
		}
	}

	/**
	 * Runs driver initialization at most once per openDevice; if it fails, an INITFAIL is reported
	 * and the device stays closed.
	 */
	public final void DoOpenDevice()
	{
		if( ( initState == INIT_STATE_NULL ) )
		{
			if (!driver.initialize()) 
			{
				if(listener != null)
					listener.OnReturnInfo(RTNCODE.ERRCODE_INITFAIL,"Init USB error!");
				Log.e("AclasScalerSDK", "UartInit error:");
			}
			else
			{
				initState = INIT_STATE_INITED;
			}
		}	
		
		if(initState == INIT_STATE_INITED)
		{
			deviceOpened = true;
				// If configuration fails, deviceOpened is already true but no reader thread runs,
				// so close is still needed to release the driver.
				if (!driver.setSerialConfig(9600,(byte) 8, (byte) 1,(byte) 0, (byte) 0)) {
					if(listener != null)
						listener.OnReturnInfo(RTNCODE.ERRCODE_INITFAIL,"Open failed,Set Uart Config error!");
					Log.e("AclasScalerSDK", "SetConfig failed");
				} else {
					if(listener != null)
						listener.OnReturnInfo(RTNCODE.RTNCODE_OPENSUCCESS, "Open Successfully!");
					if (readThread == null) {
						readThread = new ReadThread();
					}
					// The overridden start sets running before the thread begins, so the loop does
					// not exit on its first check.
					readThread.start();
					Log.d("AclasScalerSDK", "start read thread");
				}				
		}
    }
	
	/*
	 * 关闭设备
	 */
	public void close() 
	{
		// Stops and joins the thread before driver.close so nothing is still reading when the
		// driver is closed; resetting initDone and pendingAck makes the next thread request the ID
		// and handshake again.
		unregisterReceiver();
		if (deviceOpened) 
		{
			stopReadThread();
			if(driver !=null)
				driver.close();
			deviceOpened = false;
		}
		initDone = false;
		pendingAck = false;
	}
	
	/**停止读取线程*/
	public final void stopReadThread()
	{
		if(readThread != null)
		{
			// The loop checks running only at the top of each pass, so join waits for the current
			// read and sleep to finish; it blocks the caller, which may be the broadcast receiver.
			readThread.running = false;
			try
			{
				readThread.join();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			readThread = null;
		}
	}

	public void sendEnableCmd() 
	{
		if (deviceOpened) {
			driver.writeBytes(cmdEnable, 1);
		}
	}

	public void sendDisableCmd()
	{
		if (deviceOpened) 
		{
			driver.writeBytes(cmdDisable, 1);
		}
	}
	
	//发送读取称ID的命令
	public void sendReadIdCmd()
	{
		// Checks the driver's connection instead of deviceOpened; idRetries is reset so each
		// request gets a fresh allowance of 50 misses.
		if (driver.isConnected()) 
		{
			idRequested = true;
			idRetries = 0;
			driver.writeBytes(readIdCmd,readIdCmd.length);
			Log.d("AclasScalerSDK", "send cmd to read id");
		}
	}
    
	/**
	 * Scans for 0xAB with the flag pair five and six bytes later; bytes 10 and 11 after it give
	 * the data length as high*256+low, and the buffer must hold 13 header bytes, that many data
	 * bytes and 2 more. The ID is the run of positive bytes from offset 13 up to the first byte
	 * that is zero or negative; data 'A','B','1',0 yields "AB1".
	 */
	public final String extractId(byte[]  buf,int iLen,byte[]  byteFlag)
    {
        String id = "";
    	if(buf.length<13)
        {
            return "";
        }
    	
        for (int i = 0; i < buf.length - 11; i++)
        {
            if (buf[i] == (byte)0xAB &&  buf[i + 5] == byteFlag[0] && buf[i + 6] == byteFlag[1])
            {
                int iCount = (buf[i + 10] * 256 + buf[i + 11]);
                 Log.d("AclasScalerSDK","getOpData data len:" + iCount);
                if (iCount > 0 &&buf.length >= i + 13 + iCount + 2)
                {
                    int iIdLen = 0;
					for (int j = 0; j < iCount; j++)
                    {
                        if (buf[i + 13 + j] > 0)
                        {
                            iIdLen++;
                        }
                        else
                        {
                            break;
                        }
                    }
					
					if (iIdLen > 0)
                    {
                    	byte[] pBytes = new byte[iIdLen + 1];
                    	System.arraycopy(buf, 13 + i, pBytes, 0, iIdLen);                      
                        for (int j = 0; j < iIdLen; j++)
                        {
                            id += (char)pBytes[j];
                        }
                        
                        Log.d("AclasScalerSDK","getOpData id len:" + iIdLen + " data:"+id);                  
                        break;
                    }
				}
            }
        }
        return id;
    }
	
	/**
	 * Compares only the first four bytes of pBytes, at any offset below iLen-4; a read of
	 * "xxACLAS" (length 7) is tried at offsets 0 to 2 and matches at offset 2.
	 */
	public final boolean matchesSignature(byte[] buf,int iLen, byte[] pBytes) 
	{
		boolean ret = false;
		if( iLen >= pBytes.length && pBytes.length >3)
		{
			for ( int i = 0; i < iLen-4; i++) 
			{
				if ( buf[i] == pBytes[0] && buf[i + 1] == pBytes[1] && buf[i + 2] == pBytes[2] && buf[i + 3] == pBytes[3]) 
				{
					ret = true;
					break;
				}
			}
		}

		Log.d("AclasScalerSDK", "checkAclas read:"+iLen+" source:"+pBytes.length+" ret:"+ret);
		return ret;
	}
	
	/**
	 * One instance is reused for every frame; a failed parse leaves fWeight at the last good
	 * value, which is still passed to OnRcvWeight with GETDATEERROR.
	 */
	public class WeightResult 
	{
		public float fWeight = 0;
		public boolean bStable = false;
		
	}

	/**
	 * Byte 0 gives stability ('S' stable, 'U' unstable, anything else fails), byte 1 gives the
	 * sign, and every digit or '.' from byte 2 onward is kept; "S+ 12.345kg" gives 12.345 stable
	 * and "U-0.50" gives -0.5 unstable.
	 */
	public final boolean parseWeightFrame(byte[] cmd, WeightResult r)
	{		
		if (null == cmd) 
		{
			return false;
		}
		
		int len = cmd.length;	
		if ( cmd[0] == 'S' )
		{
			r.bStable = true;
		} 
		else if (cmd[0] == 'U') 
		{
			r.bStable = false;
		} 
		else 
		{
			return false;
		}
		
		char[] lwt = new char[len];
		for(int i = 0; i < len; i ++)
		{
			lwt[i] = 0;
		}
		int idx = 0;
		for (int i = 0; i < len-2; i++) 
		{
			if ( ( cmd[i + 2] >= '0' && cmd[i + 2] <= '9' ) || cmd[i + 2] == '.' )  
			{
				lwt[idx++] = (char) cmd[ i + 2];
			}
		}

		if ( idx > 0 ) {
			float sign = (cmd[1] == '-') ? -1 : 1;
			r.fWeight = sign
					* Float.valueOf(String.valueOf(lwt, 0, idx));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A frame is bytes 1,2 followed by 'S', 'U' or 'F', then the payload, then a checksum byte,
	 * then 3,4; the payload runs from start+2 to end-2 and must XOR to the checksum. Example:
	 * 1,2,'S','+','5',c,3,4 with start 0 and end 6 gives "S+5" when c equals 'S'^'+'^'5', though
	 * the read itself must be longer than 12 bytes.
	 */
	public final byte[] decodeFrame(byte[] out, int iLen) 
	{
		if ( iLen <= 12 )
		{
			return null;
		}
		
		byte[] buf ;
		byte crc = 0;
		int start = 0;
		int end = 0;
		boolean endFound = false;
		boolean startFound = false;

		if (iLen > out.length)
		{
			iLen = out.length;
		}

		// The start marker is updated on each match until the first end marker after it, so the
		// last start before that end is used.
		for (int i = 0; i + 1 < iLen; i++) 
		{
			if (i + 2 < iLen && out[i] == 1 && out[i + 1] == 2 && (out[i + 2] == 'S'
					|| out[i + 2] == 'U'
					|| out[i + 2] == 'F')) {
				startFound = true;
				start = i;
			}
			if (out[i] == 3 && out[i + 1] == 4 && startFound) {
				endFound = true;
				end = i;
				break;
			}
		}

		// Needs at least two payload bytes so that buf[1] can be read below.
		if (!endFound || end - start - 3 < 2)
		{
			return null;
		}

		crc = out[start+2];
		buf = new byte[end - start - 3];
		for (int i = 0; i < buf.length; i++) 
		{
			buf[i] = out[start+i+2];
			if (i > 0) 
			{
				crc ^= out[start+i+2];
			}
		}
		if (crc != out[end-1]) {
			return null;
		}
		
		// Any sign byte other than '-' becomes '+'; an 'F' frame becomes "Weight Error", which
		// parseWeightFrame rejects, so it is reported as GETDATEERROR.
		if (buf[1] == '-') 
		{
			buf[1] =  '-';
		} 
		else 
		{
			buf[1] =  '+';
		}
		
		if (buf[0] == 'S') 
		{
			buf[0] = 'S';
		} 
		else if (buf[0] == 'U') 
		{
			buf[0] = 'U';
		}
		else if (buf[0] == 'F')
		{
			buf = new byte[] { 'W', 'e', 'i', 'g', 'h', 't', ' ', 'E', 'r',
					'r', 'o', 'r' };
		}
		return buf;
	}	
	
	/**
	 * Each pass makes at most one handshake or ID write, then one buffered read; a non-empty read
	 * goes through handshake matching, ID extraction or weight decoding and then sleeps, while an
	 * empty read loops again at once.
	 */
	public class ReadThread extends Thread {

		/**
		 * Limits the "read nothing" log to the first 100 empty reads.
		 */
		public int emptyReads = 100;

		public volatile boolean running = false;

		public byte[] readBuffer = new byte[4096];

		/**
		 * -1 while the ID is pending, 0 to send the first sequence, 1 to send the second, 2 once
		 * the handshake is done.
		 */
		public int readStep =  -1;

		/**
		 * The sent flags keep each sequence to a single write per attempt; the countdown clears
		 * the flag for the current step to send it again.
		 */
		public boolean sentStepOne = false;

		public boolean sentStepTwo = false;

		public Boolean parseOk = false;

		public WeightResult weightResult = new WeightResult();

		/**
		 * 5 ms during the ID phase, 70 ms after it.
		 */
		public int sleepMs = 5;

		@Override
		public synchronized void start() 
		{
			running = true;
			super.start();
		}

		@Override
		public void run() 
		{
			for (;;) 
			{
				if(!running)
					break;
				
				if(!deviceOpened)
				{
					Log.e("AclasScalerSDK", "isOpen:"+deviceOpened);
					break;
				}
				
				if(!initDone)
				{
					sendReadIdCmd();
					initDone = true;
				}	
				else if(!pendingAck && readStep == 0 && !sentStepOne)
				{					
					driver.writeBytes(aclasBytes, 5);
					sentStepOne = true;
					Log.d("AclasScalerSDK", "Send checkflag step one");
				}
				else if(!pendingAck && readStep == 1 && !sentStepTwo)
				{
					driver.writeBytes(checkBytes, 10);
					sentStepTwo = true;
					Log.d("AclasScalerSDK","Send checkflag step two");
				}
				
				int len = driver.readBuffered(readBuffer,readBuffer.length);
				if( len > 0 )
				{
					if(readStep == 0)
					{
						if(matchesSignature(readBuffer,len, aclasBytes))
						{							 
							 readStep = 1;
							 // Skips the sleep and the countdown, so the next pass sends step two
							 // straight away.
							 continue;
						}
					}
					else if(readStep == 1 )
					{
						if(matchesSignature(readBuffer,len,checkBytes))
						{
							 readStep =  2;
							 pendingAck =  true;
							 retryCount =  50;
							 if(listener!=null)
								 listener.OnReturnInfo(RTNCODE.RTNCODE_INITSCALESUCCESS, "Init Scaler successfully!");
							 Log.d("AclasScalerSDK", "check Aclas successfully");
							 continue;
						}
					}
										
					// Either a found ID or 51 failed reads ends the ID phase and sets readStep to
					// 0, which starts the handshake; the continue skips the countdown during this
					// phase.
					if(idRequested)
					{
						String id = extractId(readBuffer,len, new byte[]{(byte)0x91,(byte)0x1B});
						if(id.length()>0)
						{
							readStep = 0; //设定为初始状态
							sleepMs = 70; //设定为慢一点
							scaleId = id;
							idRequested = false;
							Log.d("AclasScalerSDK","read id:"+scaleId);
							if(listener!=null)
							{
								listener.OnReturnInfo(RTNCODE.RTNCODE_GETID,String.valueOf(deviceIndex)+","+scaleId);
							}
						}
						else
						{
							idRetries++;
							if( idRetries > 50)
							{
								readStep = 0;
								idRequested  = false;
								sleepMs = 70; //设定为慢一点
								Log.e("AclasScalerSDK","read id failed");
								scaleId = "Unknown";
								
								if(listener!=null)
								{
									listener.OnReturnInfo(RTNCODE.RTNCODE_GETID,String.valueOf(deviceIndex)+","+scaleId);
								}
							}
						}
						continue;
					}

					byte[] frame = decodeFrame(readBuffer,len);
					if (null != frame) 
					{
						// Before the handshake, retryCount falls from 50, so frames are reported
						// on the first 25 unmatched reads (values 50 to 26) of each countdown;
						// after the handshake it stays at 50.
						if(listener!=null && retryCount > 25)
						{
							parseOk = parseWeightFrame(frame, weightResult);
							listener.OnRcvWeight(parseOk ? RTNCODE.RTNCODE_GETDATESUCCESS : RTNCODE.RTNCODE_GETDATEERROR, weightResult.fWeight, weightResult.bStable,new String(frame), deviceIndex);
						}
					}

					if(!pendingAck )
					{
						// The check uses the value before the decrement, so it fires when
						// retryCount is -1, which is the 52nd unmatched read after a reset to 50;
						// the reset happens only when a listener is set.
						if(retryCount-- < 0 )
						{
							if(readStep == 0)
								sentStepOne = false;
							else if(readStep == 1)
								sentStepTwo = false;
							
							if(listener!=null)
							{
								listener.OnReturnInfo(RTNCODE.ERRCODE_NEEDUPDATE, "Scaler need Update");
								retryCount = 50;
								Log.e("AclasScalerSDK", "Need to update firmware");
							}
						}
					}
					
					try
					{
						Thread.sleep(sleepMs);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}					
				}
				else 
				{
					if(emptyReads-- > 0)
						Log.d("AclasScalerSDK", "read nothing");			
				}
					
			}
		}
	}

}
