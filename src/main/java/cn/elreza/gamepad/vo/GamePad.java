package cn.elreza.gamepad.vo;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.InputDevice;

import cn.elreza.gamepad.KeyMapping;
import cn.elreza.gamepad.bean.Mapping;
import cn.elreza.gamepad.filter.IKeyEventFilter;
import cn.elreza.gamepad.utils.DeviceShellInfo;
import cn.elreza.gamepad.utils.InputDeviceUtils;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GamePad implements Parcelable, Comparable<GamePad> {
	/**------------------------- Transient begin ----------------------------*/
	/** 蓝牙手柄名字 */
	public static final String BLUETOOTH_GAME_PAD_NAME = "Broadcom Bluetooth HID";

    /**
     * Transient affects only Java serialization. Parcelable ignores it, and writeToParcel still
     * writes several of these fields.
     */
    public transient String occupiedBus;

    public transient String version;

    public transient int vendorId;

    public transient int productId;

	/** 无效的deviceId */
	public static final int INVALID_DEVICE_ID = Integer.MIN_VALUE;
	
	public static final GamePadCreator CREATOR = new GamePadCreator();

	/** 标准手柄名字 */
	public static final String[] STANDARD_GAME_PAD_NAMES = { BLUETOOTH_GAME_PAD_NAME };

    /** XBOX模式的手柄名称，名称中包含任一关键字即为XBOX模式 */
    public static final String[] XBOX_MODE_NAME_LIST = {"X-BOX", "XBOX", "WINDOWS", "MICROSOFT"};


	public transient int playerId = -1;

	/** 是否已触发过事件 */
	public transient boolean hasFiredEvent;

	public transient SocketAddress sAddress;

	public transient int deviceId = INVALID_DEVICE_ID;


    /** 最后一次触发手柄事件的时间 */
    public transient long least;
	/**------------------------- Transient end ----------------------------*/
	public String brandName;
	/**手柄描述符*/
	public String descriptor = "";
	/**输入源Id*/
	public int sources;
	/**手柄名字*/
	public String name;
	/**手柄标签*/
	public String label;
	/**是否是虚拟手柄*/
	public boolean isVirtual;
	/** 是否是键盘 */
	public boolean isKeyBoard;
	/**梅花键映射信息*/
	public KeyMapping keyMapInfo;
	public boolean isDownloadingKeyMapInfo;
	/**是否选中*/
	public boolean isActive;
	/**
	 * 是否支持当前的游戏主机模式
	 */
	public boolean isModeSupported = true;
	/*分配的虚连接deviceId列表*/
	public List<Integer> associatedDeviceIds = new ArrayList<>();

	/**number of enable keys*/
    public int requiredMapKeysCount = IKeyEventFilter.STAND_MAPPING_KEY_DEFINE.length;

   	/**
	 * 上一次按键的个数
	 */
	public int lastKeys = 0;

	/**是否有标准按键*/
	public boolean haveStandardKeys;


	/** 手柄摇杆的轴ID */
	public Integer[] axisIds;

	/**来源平台*/
    public int fromPlatform = 1;

	/**
	 * 判断设备的描述符是否需要将其当成手柄
	 * @param name 手柄描述符
	 * @return
	 */
	public static boolean isRemoteCtrlAsGamePad(final String name) {
		// Null gives false; otherwise the match must be exact.
		if (name != null) {
			for (String n : REMOTECTRL_AS_GP_DESCRIPTOR_LIST) {
				if (n.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * 判断手柄名称是否是xbox模式
     * @param deviceName
     * @return
     */
    public static boolean isXboxMode(final String deviceName){
        // Null gives false. The name is upper-cased with the default locale before matching, so
        // "Xbox 360 Pad" matches "XBOX".
        if (deviceName != null) {
            for (String n : XBOX_MODE_NAME_LIST) {
                if (deviceName.toUpperCase(Locale.getDefault()).contains(n)) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * 判断是否是被当作手柄的遥控器
	 * @return
	 */
	public boolean isRemoteCtrlAsGamePad(){
		// getIdentifier() falls back to the name when the descriptor is empty, so the name is
		// compared against the descriptor list.
		return isRemoteCtrlAsGamePad(getIdentifier());
	}

	/**
	 *  被当作手柄的遥控器的设备描述符
	 */
	public static final String []  REMOTECTRL_AS_GP_DESCRIPTOR_LIST = new String[]{"8fc8f592930f33fcc1f11fb0203987361bb18b0c"};

	public GamePad() {
	}

	/**
	 * 通过输入设备初始化
	 * 
	 * @param device
	 */
	public GamePad(final InputDevice device) {
		init(device);
	}

	/**
	 * The read order must match writeToParcel field for field. Parceled fields include transient
	 * ones such as deviceId and playerId. Fields that are not parceled get their defaults, e.g.
	 * axisIds is null.
	 */
	public GamePad(final Parcel in) {
		this.brandName = in.readString();
		this.descriptor = in.readString();
		this.deviceId = in.readInt();
		this.isVirtual = in.readByte() == 1;
		this.label = in.readString();
		this.name = in.readString();
		this.playerId = in.readInt();

		this.productId = in.readInt();
		this.vendorId = in.readInt();

		this.sources = in.readInt();
		// 映射信息标记，不恢复
		in.readByte();
        this.requiredMapKeysCount = in.readInt();
        this.haveStandardKeys = in.readByte() == 1;
    }

    /**
     * 通过inputDevice返回GamePad
     * @param inputDevice
     * @return
     */
	@SuppressLint("NewApi")
	public static GamePad from(final InputDevice inputDevice) {
		final GamePad gamePad = new GamePad();
        gamePad.fromPlatform = 1;
		gamePad.deviceId = inputDevice.getId();
		gamePad.setIdentifier(InputDeviceUtils.getDeviceDescriptor(inputDevice));
		gamePad.name = inputDevice.getName();
		gamePad.isVirtual = InputDeviceUtils.isVirtualDevice(inputDevice);
		gamePad.sources = inputDevice.getSources();

		final List<Integer> axisIds = new ArrayList<>();
		for(final InputDevice.MotionRange motionRange : inputDevice.getMotionRanges()){
			// Only axes whose source has the joystick class bit are kept, in the order the device
			// reports them.
			if ((motionRange.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK)!=0){
				axisIds.add(motionRange.getAxis());
			}
		}

		gamePad.axisIds = new Integer[axisIds.size()];
		axisIds.toArray(gamePad.axisIds);

        // Pads named as XBOX mode need only 8 mapped keys instead of the full standard key count.
        if (isXboxMode(inputDevice.getName())){
            gamePad.requiredMapKeysCount = 8;
        }

		return gamePad;
	}


	public void init(ArrayList<Mapping> mapping, final InputDevice inputDevice) {
		this.brandName = inputDevice.getName();
		this.descriptor = InputDeviceUtils.getDeviceDescriptor(inputDevice);
		this.deviceId = inputDevice.getId();
		this.sources = inputDevice.getSources();
		keyMapInfo = new KeyMapping(mapping);
	}

	/**
	 * 初始化PID和VID
	 * @param inputDevice
	 */
	@SuppressLint("NewApi")
	public void init(final InputDevice inputDevice) {
		this.brandName = inputDevice.getName();
		this.name = inputDevice.getName();
		this.descriptor = InputDeviceUtils.getDeviceDescriptor(inputDevice);
		this.deviceId = inputDevice.getId();
		this.sources = inputDevice.getSources();

		this.isKeyBoard = InputDeviceUtils.isSupportedGamepad(inputDevice);

		// InputDevice.getProductId/getVendorId exist only from API 19. Older devices are looked up
		// by name in the bus info. If no match is found, both ids stay 0.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
			InputDeviceUtils.loadDevicesByBus();
			DeviceShellInfo deviceShellInfo = InputDeviceUtils.findDeviceByName(inputDevice.getName());
			if(deviceShellInfo != null){
				this.productId = deviceShellInfo.productId;
				this.vendorId = deviceShellInfo.vendorId;
			}
		}else{
			this.productId = inputDevice.getProductId();
			this.vendorId = inputDevice.getVendorId();
		}
	}

	/**
	 * 获取手柄名字
	 * 
	 * @return
	 */
    public String getFriendlyName() {
        return !TextUtils.isEmpty(this.label) ? this.label : this.name;
    }

	public String getIdentifier() {
		// The descriptor is preferred. An empty descriptor falls back to the name, which may
		// itself be null.
		return TextUtils.isEmpty(descriptor) ? name : descriptor;
	}

	public void setIdentifier(final String identifier) {
		this.descriptor = identifier;
	}

    /**
     * 是否是系统标准的游戏手柄
     *
     * @return
     */
	public boolean haveStandardKeys() {
		// A name match on the standard list returns true without setting the flag.
		if (!haveStandardKeys) {
			for (int i = 0; i < STANDARD_GAME_PAD_NAMES.length; i++) {
				if (!TextUtils.isEmpty(this.name) && this.name.equals(STANDARD_GAME_PAD_NAMES[i])) {
					return true;
				}
			}
		}
		return haveStandardKeys;
	}

    /**
     * 判断设备映射信息是否存在
     *
     * @return
     */
    public boolean hasMatchedKeyMap() {
        return keyMapInfo != null;
    }

	@Override
	public boolean equals(final Object other) {
		if (other == null || !(other instanceof GamePad)) {
			return false;
		}

		final GamePad gamePad = (GamePad) other;
		// Both identifiers must be non-empty and equal, and the deviceIds must match as well. Pads
		// without an identifier are never equal.
		if (!TextUtils.isEmpty(getIdentifier()) && !TextUtils.isEmpty(gamePad.getIdentifier())) {
			if (getIdentifier().equals(gamePad.getIdentifier()) && deviceId == gamePad.deviceId) {
				return true;
			}
		}

		return false;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int compareTo(GamePad another) {
		// Ordered by playerId, so unassigned pads (-1) come first. A null argument yields 1 and
		// sorts after.
		int res = 1;
		if (another != null) {
			if (this.playerId < another.playerId) {
				res = -1;
			} else if (this.playerId == another.playerId) {
				res = 0;
			} else {
				res = 1;
			}
		}
		return res;
	}

	@Override
	public String toString() {
		final StringBuilder sBuilder = new StringBuilder();
		sBuilder.append('{')
				.append("isVirtual = " + isVirtual + ",")
				.append("name = " + name + ",")
				.append("label = " + label + ",")
				.append("descriptor = " + descriptor + ",")
				.append("deviceId = " + deviceId + ",")
				.append("hasMatchedKeyMap = " + this.hasMatchedKeyMap() + ",")
				.append("isModeSupported = "+isModeSupported+",")
				.append("playerId = "+ playerId +",")
				.append("vendorId = " + vendorId + ",")
				.append("productId = " + productId + ",")
				.append("brandName = " + brandName)
		.append('}').append("@"+ super.toString());
		return sBuilder.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.brandName);
		dest.writeString(this.descriptor);
		dest.writeInt(this.deviceId);
		dest.writeByte((byte) (this.isVirtual ? 1 : 0));
		dest.writeString(this.label);
		dest.writeString(this.name);
		dest.writeInt(this.playerId);

		dest.writeInt(this.productId);
		dest.writeInt(this.vendorId);

		dest.writeInt(this.sources);
		dest.writeByte((byte) (this.keyMapInfo != null ? 1 : 0));
        dest.writeInt(this.requiredMapKeysCount);
        dest.writeByte((byte) (this.haveStandardKeys ? 1 : 0));
    }

	 public static final class GamePadCreator implements Creator {
	        @Override
	        public final Object createFromParcel(Parcel parcel) {
	            return new GamePad(parcel);
	        }

	        @Override
	        public final Object[] newArray(int size) {
	            return new GamePad[size];
	        }
	    }

}
