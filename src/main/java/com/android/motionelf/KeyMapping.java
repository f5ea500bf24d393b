package com.android.motionelf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.android.motionelf.root.DeviceInfo;
import com.android.motionelf.root.ServerLauncher;
import com.common.util.OtgCheck;
import com.game.motionelf.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

public class KeyMapping
{
  public static final String SOCKET_ADDRESS = "socket_remotesensor2";
  public static final String DRIVER_PROCESS = "Flydigi";
  public static final String SERVICE_EVENT = "flydigi_floating_service_event";
  private static final String TAG = "============Nordwind DBG============";
  public static KeyMapping mInstance = null;
  static Context mContext = null;
	byte[] databuf = new byte[256];
	byte[] sockbuf = new byte[EngineState.packetLength];
	byte[] v33data = new byte[33];
	static public int MousePx=0;
	static public int MousePy=0;
	static public int MouseBtnkeyID=12;
	static public boolean MouseUpdate=false;
  	static public int MouseValidDelay=0;
  	static public float CursorFx;
  	static public float CursorFy;
  	public static int Flip_x;
  	public static int Flip_y;
	
	int testx,testy;
	
	int Intdatabuf_old = 0;
	boolean killReceive = false;
	boolean killSend = false;
	InputStream m_ReceIn;
	OutputStream m_ReceOut;
	
	int sConnect = 0;

	private FloatingWindow m_FloatingWindow = null;

	boolean upmotion_status_old=false;
	boolean upmotion_status_new=false;
	boolean dnmotion_status_old=false;
	boolean dnmotion_status_new=false;
	boolean leftmotion_status_old=false;
	boolean rightmotion_status_old=false;
	int upmotion_time=0;
	int upmotion_status=0;
	int upmotion_cnt=0;
	int upmotion_ready_cnt=0;
	int leftrotaion_cnt=0;
	int rightrotaion_cnt=0;
	int uprotaion_cnt=0;
	int downrotaion_cnt=0;

	int mousex,mousey;
	
	boolean hasTryDriver = false;

	double acc_x_data,acc_y_data,acc_z_data;
	double w_acc_x,w_acc_y,w_acc_z;
	double gx_data,gy_data,gz_data;
	double R_qingxie,RR_qingxie,R_fuyang;
	double vx,vy,vz;
	double	real_gx_data,real_gy_data,real_gz_data,real_gyz_data;
	double filt_acc_x,filt_acc_y,filt_acc_z;
	double last_R_qingxie;
	double last_filt_acc_z;
	double upmotion_gmax;
	double upmotion_gmin;
	boolean upmotion;
	boolean leftrotaion,rightrotaion;

	boolean isUsePortSock = false;
	boolean isUsePortSockNewMethod = false;
	private LocalSocketAddress mLSAddress = null;
	private Handler mSelfHandler = new SelfHandler(this);
	public boolean enableToastOTGMode = true;
	public Handler MouseHandler = new MouseEventHandler(this);
	public Handler DriverSocketHandler = new DriverHandler(this);
	public Handler mReportOrientationHandler = new OrientationHandler(this);

	static {
		System.loadLibrary("remotesensor");
	}

	/**
	 * Only the first instance, or the first after exit or killKeyMapping clears mInstance, runs
	 * init; mContext is replaced every time.
	 */
	public KeyMapping(Context context) {
		mContext = context;

		if (mInstance == null) {
			mInstance = this;
			init();
	    }
	}

	/**
	 * Matches entries of the active kind whose low six code bits equal index and are below 14, but
	 * acts only for index 1 with value 15, so calls for 10 and 11 always return false. Returns on
	 * the first hit.
	 */
	private boolean M3CheckKeyDown(int index) {
		for (int i = 0; i < KeyData.current.entries.size(); i++) {
			KeyEntry entry = (KeyEntry)KeyData.current.entries.get(i);
			int key = entry.code & 63;
			
			if (entry.kind != KeyConfig.activeKind || key >= 14 || key != index)
				continue;
			if (entry.value != 15 || 1 != index)
				continue;
			MouseUpdate=false;
			if(FloatingWindow.instance!=null)
			{
				Message localMessage = FloatingWindow.instance.mouseHandler.obtainMessage();
				localMessage.what = 0;
				FloatingWindow.instance.mouseHandler.sendMessage(localMessage);
			}
			InsertEvent((short)9,(byte)1,(byte)0,(byte)0,(byte)0,(byte)15,(byte)-1);
			return true;
		}
		return false;
	}
	
    /**
     * Any exception from the package manager counts as not installed.
     */
    public static boolean checkGameInstall(Context context, String gamePkg) {
        boolean result = false;
        try {
            result = checkGameInstall(context, gamePkg, context.getPackageManager().getInstalledPackages(0));
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

  /**
   * A null or empty list gives false; null entries and null names are skipped.
   */
  public static boolean checkGameInstall(Context context, String gamePkg, List<PackageInfo> packageInfos) {
	boolean flag = false;
	if((packageInfos != null) && (packageInfos.size() > 0))
	{
	  for(int i = 0; true ; i++)
	  {
	    if(i >= packageInfos.size())
		break;
	    if((packageInfos.get(i) != null) && (packageInfos.get(i).packageName != null))
	    {
	      if(packageInfos.get(i).packageName.equals(gamePkg)){
	        flag = true;
	        break;
	      }
	    }
	  }
	}		
	return flag;
  }

  public native int connect();
	final void connectWithLocalSocket() {
		isUsePortSock=false;
		LocalSocket mSocket=null;
		try {
			mSocket=new LocalSocket();
			mSocket.connect(mLSAddress);
			hasTryDriver = false;
			m_ReceOut = mSocket.getOutputStream();
			m_ReceIn = mSocket.getInputStream();
			hasconnect((byte) 1);
			local_receive_proc();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Streams are nulled before the socket closes so put and put33 skip writing once the
			// loop ends.
			m_ReceOut = null;
			m_ReceIn = null;
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	final void connectWithRemoteNetSocket() {
		// While the native connect runs, the new-method flag is false and writes go through
		// sockwrite; after it returns they go to m_ReceOut.
		isUsePortSock=true;
		isUsePortSockNewMethod=false;
		connect();
		isUsePortSockNewMethod=true;
	}

	final void connectWithSocket() {
		Socket mSocket=null;
		try {
			mSocket = new Socket("localhost", 6330);
			m_ReceOut = mSocket.getOutputStream();
			m_ReceIn = mSocket.getInputStream();
			hasconnect((byte) 1);
			local_receive_proc();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			m_ReceOut = null;
			m_ReceIn = null;
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * arg1 selects the driver request: 0 disable, 1 enable, 2 version, 3 rotation. Nothing is
	 * posted while sConnect is 0.
	 */
	public void EnableConfiguration() {
		if (sConnect > 0) {
			Message localMessage = new Message();
			localMessage.arg1 = 1;
			DriverSocketHandler.sendMessage(localMessage);
		}
	}
	
	public boolean SetTouchScreenRotation() {
		if (sConnect > 0) {
			Message localMessage = new Message();
			localMessage.arg1 = 3;
			DriverSocketHandler.sendMessage(localMessage);
			return true;
		}
		else{
			return false;
		}
	}
	
	public void DisableConfiguration() {
		if (sConnect > 0) {
			Message localMessage = new Message();
			localMessage.arg1 = 0;
			DriverSocketHandler.sendMessage(localMessage);
		}
	}

	public boolean GetFlydigiRemoteVersion(){
		if (sConnect > 0) {
			Message localMessage = new Message();
			localMessage.arg1 = 2;
			DriverSocketHandler.sendMessage(localMessage);
			return true;
		}
		else{
			return false;
		}
	}

	public void InsertEvent(short type, byte paramByte1, byte paramByte2,
			byte paramByte3, byte paramByte4, byte paramByte5, byte paramByte6) {
		byte[] arrayOfByte = new byte[EngineState.packetLength];
		// Type goes into the low nibble under 0xB0: 9 becomes 0xB9, and higher bits are dropped,
		// so 0x13 also gives 0xB3.
		arrayOfByte[0] = (byte) (type & 0xF | 0xB0);
		arrayOfByte[1] = paramByte1;
		arrayOfByte[2] = paramByte2;
		arrayOfByte[3] = paramByte3;
		arrayOfByte[4] = paramByte4;
		arrayOfByte[5] = paramByte5;
		arrayOfByte[6] = paramByte6;
		arrayOfByte[7] = 0;
		put(arrayOfByte);
	}

	
	/**
	 * Rising edge only: true when the bit is set now and was clear in the previous frame. With bit
	 * 1 set in two frames in a row, only the first returns true.
	 */
	public boolean KeyPressCheck(int keys, int bit) {
		boolean rtn=false;
    	if (((1 << bit) & keys) != 0) {
    		if ((Intdatabuf_old & (1 << bit)) == 0){
      		rtn= true;
      	}
    	} else {
      		rtn=false;
      	}
      return rtn;
	}
	
	/**
	 * True when both bits are set now and at least one was clear before, so the combo fires once,
	 * on the frame it completes.
	 */
	public boolean KeyPressCheck(int keys, int bit1, int bit2) {
		boolean rtn=false;
    	if (((1 << bit1) & keys) != 0) 
    	{
      	  	if (((1 << bit2) & keys) != 0) 
      	  	{
        		if (((Intdatabuf_old & (1 << bit1)) == 0)||((Intdatabuf_old & (1 << bit2)) == 0))
        		{
          			rtn=true;
        		}
      		}
    	} else {
      		rtn=false;
      	}
    	return rtn;
  	}

	public void SetGsensorRotaion(byte value) {
		if (value < 4){
			// Row comes from rotationIndex set by setGrivity; value picks one of four columns.
			SocketWrite((byte)0x10, (byte)EngineState.rotationTable[EngineState.rotationIndex][value], (byte)0x00);
		}
	}
	
	public void SocketWrite(byte command, byte paramByte2, byte paramByte3) {
		byte[] arrayOfByte = new byte[EngineState.packetLength];
		arrayOfByte[0] = command;
		arrayOfByte[1] = paramByte2;
		arrayOfByte[2] = paramByte3;
		arrayOfByte[3] = 0;
		arrayOfByte[4] = 0;
		arrayOfByte[5] = 0;
		arrayOfByte[6] = 0;
		arrayOfByte[7] = 0;
		put(arrayOfByte);
	}

	public void SocketWrite4(byte paramByte1,byte paramByte2,byte paramByte3,byte paramByte4,byte paramByte5,byte paramByte6)
	{
		byte[] arrayOfByte = new byte[EngineState.packetLength];
		arrayOfByte[0] = paramByte1;
		arrayOfByte[1] = paramByte2;
		arrayOfByte[2] = paramByte3;
		arrayOfByte[3] = paramByte4;
		arrayOfByte[4] = paramByte5;
		arrayOfByte[5] = paramByte6;
		arrayOfByte[6] = 0;
		arrayOfByte[7] = 0;
		// In long-packet mode with a sender available, the packet bypasses put.
		if(EngineState.useLongPackets()&&(FloatingWindow.instance!=null)&&(FloatingWindow.instance.dataSender!=null))
		{
			FloatingWindow.instance.dataSender.send(arrayOfByte);
		}
		else
		{
			put(arrayOfByte);
		}
	}

	public void checkGamepadDataX9E()
	{
		// A 33-byte query with header 0x43 0x10 and the rest zero; it goes out through put33 in
		// either packet mode.
		byte[] arrayOfByte = new byte[33];
		arrayOfByte[0] = 0x43;
		arrayOfByte[1] = 0x10;
		arrayOfByte[2] = 0;
		put33(arrayOfByte);
	}

	public void getGamepadDataX9E(boolean enable)
	{	
		if(FloatingWindow.instance!=null)
		{
			Log.e("", "getGamepadDataX9E:"+enable);
		        EngineState.setGamepadDataX9E(enable);
		}
	}
	
	/**
	 * Unlike killKeyMapping, this also resets state and broadcasts a stop to the floating service.
	 */
	public void exit() {
		killReceive = true;
		killSend = true;
		mInstance=null;
		DeviceState.state = -1;
		EngineState.reset();
		killServer();
	}

	public int getUnsignedByte(byte paramByte) {
		return paramByte & 0xFF;
	}

	public int getUnsignedByte(short paramShort) {
		return 0xFFFF & paramShort;
	}

	public long getUnsignedIntt(int paramInt) {
		return 0xFFFFFFFFL & paramInt;
	}

	public void hasconnect(byte paramByte) {
		// Set before SetTouchScreenRotation, which posts nothing while sConnect is 0.
		sConnect = 10;
		SetTouchScreenRotation();
		if(FloatingWindow.instance!=null)
		{
			FloatingWindow.instance.onConnected();
		}
		if(!EngineState.isDriverMode())
		{
			checkGamepadDataX9E();
		}
	}

	public void init() {
		killReceive = false;
		killSend = false;

		mLSAddress=new LocalSocketAddress(SOCKET_ADDRESS);
		startServer();		
	}

	public void keydata_parsing(){
		// Key bits come little endian from bytes 1 and 2. The short cast sign-extends bit 15 into
		// the int kept in Intdatabuf_old, which leaves bits 0 to 15 intact for the checks.
		short keydata = (short) ((getUnsignedByte(databuf[1])) |
				(getUnsignedByte(databuf[2]) << 8));
		if(KeyPressCheck(keydata,1)==true)
		{
          	M3CheckKeyDown(1);
        }
		if(KeyPressCheck(keydata,10)==true)
		{
          	M3CheckKeyDown(10);
        }
		if(KeyPressCheck(keydata,11)==true)
		{
          	M3CheckKeyDown(11);
        }
		if(KeyPressCheck(keydata,10,11)==true)
		{
	        if(FloatingWindow.instance!=null)
	        {
	      		Message localMessage = FloatingWindow.instance.comboKeyHandler.obtainMessage();
    			localMessage.what = 0;
    			FloatingWindow.instance.comboKeyHandler.sendMessage(localMessage);
        	}
        }
		if(MouseUpdate)
		{
			// Counts parsed frames; the delayed event goes out once, on the frame the delay
			// reaches zero.
			if(MouseValidDelay>0)
			{
			    MouseValidDelay--;
			    if(MouseValidDelay==0)
			    {	
				    // Position is scaled to 0..255 of the screen; 540 on a width of 1080 gives
				    // 128, which the byte holds as -128 and sends as 0x80. Screen width and height
				    // must be nonzero.
				    InsertEvent((short)3,(byte)((MousePx)*256/EngineState.screenWidth),(byte)((MousePy)*256/EngineState.screenHeight),(byte)0,(byte)64,(byte)5,(byte)1);
				    MouseUpdate=false;
			    }
			}
		}
		// Must stay after all edge checks, since they compare against the previous frame.
		Intdatabuf_old = keydata;
	}

	public void killKeyMapping() {
		killReceive = true;
		killSend = true;
		mInstance=null;
	}

	public void killServer() {
		Intent localIntent = new Intent(SERVICE_EVENT);
		localIntent.putExtra("action", "stop_service");
		mContext.sendBroadcast(localIntent);
	}

	public void local_receive_proc() {
		// sConnect is a countdown: each read under 7 bytes, including -1 at end of stream, takes
		// one off, ten in a row end the loop, and any full read restores 10.
		sConnect = 10;
		try {
			while (true) {
				// Checked only between reads, so a blocked read holds the loop until data arrives
				// or the socket closes.
				if (killReceive) {
					Log.i("KillReceive", "Yes");
					break;
				}
				int i = m_ReceIn.read(databuf);
				if (i < 7) {
					Log.e(TAG,
							"receive[" + String.valueOf(i) + "]");
					if (sConnect > 0)
						sConnect = sConnect - 1;
					if (sConnect == 0) {
						Log.e(TAG,
								"local_receive_proc exit");
						return;
					}
					Log.e(TAG,
							"Recin local_receive fail");
					continue;
				}
				sConnect = 10;
				sockDataProc(i);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "local_receive fail");
		}
	}

	public void onConnectFail() {
		EngineState.updateVersion(0, true);
		if(FloatingWindow.instance!=null)
		{
			FloatingWindow.instance.onDisconnected();
		}
		sConnect = 0;
	}

	public void put(byte[] packet) {
		int i = 0;
		if(EngineState.useLongPackets())
		{
			// v33data is shared and only the packet length is copied, so the packet length must
			// not exceed 33 and later bytes keep what an earlier call left.
			for(i = 0 ; i<packet.length;i++)
			{
				v33data[i] = packet[i];
			}
			put33(v33data);
		}
		else
		{
			if(isUsePortSock)
			{
				for(i = 0 ; i<packet.length;i++)
				{
					v33data[i] = packet[i];
				}
				if(isUsePortSockNewMethod)
				{
					if (m_ReceOut != null) {
						try {
							m_ReceOut.write(v33data, 0, 33);
						} catch (IOException e) {
							e.printStackTrace();
							Log.e(TAG, "local_send fail");
						}
					}
				}
				else
				{
					sockwrite(v33data);
				}
			}
			else
			{
				if (m_ReceOut != null) {
					try {
						m_ReceOut.write(packet, 0, EngineState.packetLength);
						m_ReceOut.flush();
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "local_send fail");
					}
				}
			}
		}
	}

	public void put33(byte[] packet) {
		if(isUsePortSock)
		{
			if(isUsePortSockNewMethod)
			{
				if (m_ReceOut != null) {
					try {
						m_ReceOut.write(packet, 0, 33);
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "local_send fail");
					}
				}
			}
			else
			{
				sockwrite(packet);
			}
		}
		else
		{
			if (m_ReceOut != null) {
				try {
					m_ReceOut.write(packet, 0, 33);
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "local_send fail");
				}
			}
		}
	}

	public void setGrivity(){
		int i = 0;
		int k=0;
		int lastRotation = -1;
		Configuration localConfiguration = mContext.getResources().getConfiguration();

		// Sample the rotation until two reads 10 ms apart agree, at most 10 times
		do {
			// After ten samples without agreement, ROTATION_90 is used.
			if (i >= 10) {
				k = Surface.ROTATION_90;
				break;
			}
			i = i + 1;
			lastRotation = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getRotation();
			localConfiguration = mContext.getResources().getConfiguration();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			k = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getRotation();
		} while (lastRotation != k);
		// Portrait shifts the index by one against landscape: rotation 0 gives 1 instead of 0.
		// This method sets rotationFlag but never clears it.
		if (localConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (k == Surface.ROTATION_0) {
				EngineState.rotationIndex = 0;
				EngineState.rotationFlag=true;
			} else if (k == Surface.ROTATION_90) {
				EngineState.rotationIndex = 1;
			} else if (k == Surface.ROTATION_180) {
				EngineState.rotationIndex = 2;
			} else if (k == Surface.ROTATION_270) {
				EngineState.rotationIndex = 3;
			}
		} else if (localConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (k == Surface.ROTATION_0) {
				EngineState.rotationIndex = 1;
			} else if (k == Surface.ROTATION_90) {					
				EngineState.rotationIndex = 2;
				EngineState.rotationFlag=true;
			} else if (k == Surface.ROTATION_180) {
				EngineState.rotationIndex = 3;
			} else if (k == Surface.ROTATION_270) {
				EngineState.rotationIndex = 0;
				EngineState.rotationFlag=true;
			}
		} else {
			// Undefined orientation maps like landscape but leaves rotationFlag alone.
			if (k == Surface.ROTATION_0) {
				EngineState.rotationIndex = 0;
			} else if (k == Surface.ROTATION_90) {
				EngineState.rotationIndex = 1;
			} else if (k == Surface.ROTATION_180) {
				EngineState.rotationIndex = 2;
			} else if (k == Surface.ROTATION_270) {
				EngineState.rotationIndex = 3;
				}
		}
	}
	
  	public void showOTGModeChange(){
		if ((enableToastOTGMode) && (FloatingWindow.instance != null)) {
      		if (OtgCheck.isOtgNoticeShown(mContext) == false) {
        		// Cleared before showing, so the notice appears at most once per instance.
        		enableToastOTGMode = false;
        		String otgMsg = mContext.getResources().getString(R.string.phone_server_otgmode_change);
        		if (FloatingWindow.instance != null) {
          			FloatingWindow.instance.showMessage(otgMsg);
        		}
      		}
    	}
  	}
	
	public void sockDataProc(int iRetLen) {
		// The packet type is the low nibble of byte 0. Fields up to databuf[12] are read whatever
		// iRetLen is, so a short packet reads bytes left from earlier reads.
		if ((databuf[0] & 0xF) == 6){
			// 0xFF in byte 3 marks a state report in byte 1; otherwise byte 1 is a press (0 and
			// up) and byte 2 a release (0 means none).
			if (databuf[3] != -1) {
				if (databuf[1] >= 0) {
					if (FloatingWindow.instance != null) {
						FloatingWindow.instance.buttonPressHandler.sendEmptyMessage(databuf[1]);
					}
				}
				if (databuf[2] > 0) {
					if (FloatingWindow.instance != null) {
						FloatingWindow.instance.buttonReleaseHandler.sendEmptyMessage(databuf[2]);
					}
				}
			} else {
				if (databuf[1] >= 0) {
					if (FloatingWindow.instance != null) {
						FloatingWindow.instance.buttonStateHandler.sendEmptyMessage(databuf[1]);
					}
				}
			}
		} else if ((databuf[0] & 0xF) == 7) {
			if (databuf[1] == 0){
				getGamepadDataX9E(false);
			}
			else{
				getGamepadDataX9E(true);
			}
		} else if ((databuf[0] & 0xF) == 4) {
			if ((databuf[3] & 0x01) != 0){
				EngineState.enableMode();
			}
			else{
				EngineState.disableMode();
			}
			if(databuf[7]==1)
			{
				DeviceState.reportFlag = 1;
			}
			else
			{
				DeviceState.reportFlag = 0;
			}
			// Bits 1 and 3 of byte 3 both count as active; bit 0 sets the mode, and bit 2 only
			// calls onChargeStart, while a clear bit calls nothing.
			if (((databuf[3] & 0x02) != 0) || ((databuf[3] & 0x08) != 0)){
				EngineState.onActive(mContext);
			}else{
				EngineState.onInactive(mContext);
			}
			if ((databuf[3] & 0x04) != 0){
				EngineState.onChargeStart();
			}
			// 0x91 in byte 11 flags an update and leaves level and OTG mode unchanged.
			if ((databuf[11] & 0xFF) == 0x91){
				EngineState.setNeedsUpdate(true);
			}else{
				EngineState.level = (databuf[10] & 0xFF);
				if ((databuf[9] & 0x04) != 0)//enter OTG mode
				{
					EngineState.otgMode = 1;
					showOTGModeChange();
				}else
				{
					EngineState.otgMode = 0;
				}
			}
			if ((databuf[9] & 0x01) != 0){
				EngineState.statusFlag0 = 1;
			}else{
				EngineState.statusFlag0 = 0;
			}
			if ((databuf[9] & 0x02) != 0){
				EngineState.statusFlag1 = 1;
			}else{
				EngineState.statusFlag1 = 0;
			}
			// Version is little endian with byte 8 low and byte 12 high; bytes 0x05 and 0x63 give
			// 0x6305, which is 25349.
			int i = (databuf[8] & 0xFF) | ((databuf[12] << 8) &  0x0000ff00);
			if((DeviceState.state<=0))
			{
				if(EngineState.isDriverMode())
				{
					// The byte compare is signed, so only 99 to 127 pass; 0x80 and above read as
					// negative.
					if(databuf[12]>98)
					{
						if(FloatingWindow.instance!=null)
				        {
				      		Message localMessage = FloatingWindow.instance.versionHandler.obtainMessage();
    						localMessage.what = 0;
    						FloatingWindow.instance.versionHandler.sendMessage(localMessage);
        				}
					}
				}
			}
			EngineState.updateVersion(i,false);
		} else {
			keydata_parsing();
		}
	}

	public void sockread(byte[] data) {
	
		for(int i = 0; i < data.length; i++)
		{
			databuf[i]=data[i];
		}
		sockDataProc(data.length);
		// Counts as a good read for the receive countdown. Input longer than 256 bytes throws.
		sConnect = 10;
	}

	public native int sockwrite(byte[] data);
    	
	public void startServer() {
		new ServerStarter(this).start();
	}
	
	/**
	 * Always returns true; failures to start are logged, not reported.
	 */
	public boolean tryToRunDriver(){
		if(EngineState.isDriverMode())
		{
			boolean driverRunning = DeviceInfo.isRunning(mContext, DRIVER_PROCESS);

			if( !driverRunning && DeviceInfo.isInstalled(mContext, "com.android.motionelfdriver") ){
				try {
					Log.e(TAG, "=====checkDriver=========motionelfdriver try to run it");
					Intent localIntent = new Intent();
					ComponentName cName = new ComponentName("com.android.motionelfdriver",
                                                "com.android.motionelfdriver.MotionElfService");
					localIntent.putExtra("notifylocsms", cName);
					localIntent.putExtra("locsms", cName);
					localIntent.setComponent(cName);
					mContext.startService(localIntent);
				}catch (Exception ex) {
					Log.e("startService", ex.toString());
				}
			}
		}
		else
		{
			try {
				ServerLauncher.launch(mContext, mSelfHandler);
			} catch (Exception ex) {
				Log.e("startService", ex.toString());
			}
		}
		return true;
	}
	
	/**
	 * Unlike SetTouchScreenRotation, this posts even when not connected.
	 */
	public void updateGrivity(){
		Message localMessage = new Message();
		localMessage.arg1 = 3;
		DriverSocketHandler.sendMessage(localMessage);
	}

}
