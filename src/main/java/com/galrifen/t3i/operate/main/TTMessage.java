/*
 * Defines the wire format for messages exchanged with the device: enums map the protocol's numeric
 * codes (message classes, message types, status codes, property, sensor, button and password ids)
 * to names, and static helpers build, parse and checksum frames. CreateMessage frames a body with
 * STX, class, version, type, a four-byte length, ETX and an XOR checksum. ParseMessage scans a
 * byte buffer for the first frame whose ETX and checksum check out, and builds the matching class
 * from the Messages package. Instances carry type, direction, message ID and status, which
 * HeaderAsArray encodes and the custom serialization writes. The remaining helpers pull sensor
 * readings out of a raw response and reduce moisture samples to a trapezoid sum.
 */
package com.galrifen.t3i.operate.main;

import android.util.Log;

import com.galrifen.t3i.operate.main.Messages.ButtonPress;
import com.galrifen.t3i.operate.main.Messages.DisconnectDevice;
import com.galrifen.t3i.operate.main.Messages.ErrorExpired;
import com.galrifen.t3i.operate.main.Messages.GetInternalState;
import com.galrifen.t3i.operate.main.Messages.GetProperty;
import com.galrifen.t3i.operate.main.Messages.Login;
import com.galrifen.t3i.operate.main.Messages.Logout;
import com.galrifen.t3i.operate.main.Messages.Message;
import com.galrifen.t3i.operate.main.Messages.Ping;
import com.galrifen.t3i.operate.main.Messages.Reset;
import com.galrifen.t3i.operate.main.Messages.SecureCmdD1;
import com.galrifen.t3i.operate.main.Messages.SecureCmdD2;
import com.galrifen.t3i.operate.main.Messages.SetPassword;
import com.galrifen.t3i.operate.main.Messages.SetProperty;
import com.galrifen.t3i.operate.main.Messages.StartSensor;
import com.galrifen.t3i.operate.main.Messages.StopSensor;
import com.galrifen.t3i.operate.main.Messages.UpdateOprPassword;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Extends Message with the fields this protocol adds: type, direction, a two-byte message ID and a
 * response status. Requests get status Success by default, so ResponseOk is true for them as well.
 */
public class TTMessage extends Message implements Serializable
{
    /**
     * Fixed so that streams written by writeObject stay readable; changing it makes previously
     * serialized instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Internal classification that getsensortype derives from the raw sensor id byte, and that
     * getbody switches on to choose the body length and start index.
     */
    enum sensortype {radar, thermal, moist, unknown};

    /**
     * Bit flags: each single sensor has its own bit, and the combined constants are bitwise ORs of
     * those bits, so RadarAndThermal is 0x1 | 0x2 = 0x3 and All is 0x7. Unknown uses bit 0x8,
     * which lies outside every combination. No lookup from an int is provided, so code that
     * decodes a mask must compare values itself.
     */
    public enum SensorMask
    {
        None(0),
        Radar(0x1),
        Thermal(0x2),
        Moisture(0x4),
        RadarAndThermal((0x1 | 0x2)),
        RadarAndMoisture((0x1 | 0x4)),
        MoistureAndThermal((0x2 | 0x4)),
        All((0x1 | 0x2 | 0x4)),
        Unknown(0x8);
        private final int id;
        SensorMask(int id) { this.id = id; }
        public int getValue() { return id; }
    }

    /**
     * Clear is 0, Set is 1 and Undefined is 2. Only getValue is provided, with no reverse lookup
     * from an int.
     */
    public enum PasswordFlag
    {
        Clear(0),
        Set(1),
        Undefined(2);
        private final int id;
        PasswordFlag(int id) { this.id = id; }
        public int getValue() { return id; }
    }

    /**
     * State codes fall into exact values 0x00 to 0x04, a warning band from Warning 0x80 to
     * Warning_MAX 0x8F, and an error band from Error 0xC0 to Error_MAX 0xCF, with Unknown at 0xFF.
     */
    public enum OperationalStateId
    {
        Public(0x00),
        Operator(0x01),
        Administrator(0x02),
        Manufacturer(0x03),
        Expired(0x04),
        Warning(0x80),
        Warning_MAX(0x8F),
        Error(0xC0),
        Error_MAX(0xCF),
        Unknown(0xFF);
        private final int id;
        OperationalStateId(int id) { this.id = id; }
        public int getValue() { return id; }


        /**
         * Matches by equality only, not by range. For example, 0x02 gives Administrator, but 0x85
         * lies inside the warning band, matches none of the constants, and falls through to
         * Unknown. Code that needs the band must test getValue against Warning and Warning_MAX
         * itself. Any unmatched value, negative ones included, yields Unknown and never null.
         */
        public static OperationalStateId getOperationalStateId(int val) {
            return Public.getValue() == val ? Public :
                    Operator.getValue() == val ? Operator :
                            Administrator.getValue() == val ? Administrator :
                                    Manufacturer.getValue() == val ? Manufacturer :
                                            Expired.getValue() == val ? Expired :
                                                    Warning.getValue() == val ? Warning :
                                                            Warning_MAX.getValue() == val ? Warning_MAX :
                                                                    Error.getValue() == val ? Error :
                                                                            Error_MAX.getValue() == val ? Error_MAX :
                                                                                    Unknown;
        }
    }
//Response Status Definitions
    public enum ResponseStatus
    {
        /**
         * Codes keep the device's numbering and leave gaps unassigned, such as 0x14, 0x3B to 0x3C
         * and 0x41 to 0x45; getResponseStatus gives null for any of them.
         */
        Success(0),   //0x00
//--- General errors

        IllegalRequest(0x10),   //0x10                 // Request message is illegal
        InvalidRequest(0x11),  //0x11                 // Request message is invalid
        InvalidSensor(0x12),   //0x12                // Sensor id in request is invalid.
        UndefinedCmd(0x13),  //0x13                 // Command id in request is undefined.
        IllegalClass(0x15),  //0x15                 // Incorrect requesting device class
        IllegalProtocol(0x16), //0x16                 // Incorrect request protocol, version number.
        SensorReading(0x17), //0x17                 // Illegal request while device is reading the sensor.
        IncorrectCRC(0x18),  //0x18                 // Calculated message CRC is incorrect.
        WriteSecFail(0x19),  //0x19                 // Unable to write secure data
        PasswdLimit(0x1A),   //0x1A                 // maximum number of passwords has been reached
        InvalidLength(0x1B), //0x1B                 // Length of the command body is invalid.
        LoginFailed(0x1C),   //0x1C                 // Incorrect password during login.
        PasswdId(0x1D),   //0x1d                 // password id error
        InvalidPropertyId(0x1E),//0x1e   Invalid property id
        UndefinedSerialNum(0x1F),//0x1f    //device serial number undefined.
        UndefinedCompanyName(0x20),//0x20   // device company name undefined
//--- RTC communications error return codes
        RTCReadError(0x21),    // RTC chip cannot be read
        RTCWriteError(0x22),   // RTC chip cannot be written
        RTCIllegalSec(0x23),    // bad seconds field in RTC
        RTCIllegalMin(0x24),    // bad minutes field in RTC
        RTCIllegalHour(0x25),   // bad hours field in RTC
        RTCIllegalDay(0x26),    // bad day field in RTC
        RTCIllegalMon(0x27),    // bad month field in RTC
        RTCIllegalYear(0x28),   // bad year field in RTC
        UndefinedExpiryDate(0x29),   // expiry date has not been set
//--- Runtime error conditions
        FatalError(0x2A),      // fatal error
        WarnError(0x2B),       // non fatal error
        TimeExpired(0x2C),
//Secure Memory Init
        InvalidInternalStateId(0x2d),//d=45 Invalid Internal state Id
        InvalidUsageMode(0x2e),//d=46 Invalid usage mode
        InvalidInactivityTime(0x2f),//d=47 Invalid inactivity time

        UndefinedInactivityTime(0x30),//d=48 inactivity time undefined
        InvalidTimePeriodLen(0x31),//d=49 TimePeriod length invalid
        UndefinedTotalTime(0x32),//d=50 Total Time undefined.
        UndefinedPeriodTime(0x33),//d=51 device period time not set.
        UndefinedConfigFlag1(0x34),//d=52 device config flag has not been set
        UndefinedFlashWrites(0x35),//d=53 device flash writes undefined.
        InvalidDebugFlagLength(0x36),//d=54 debug out flag length invalid.
        InvaligDebugFlag(0x37),//d=55 debug out flag has invalid value
        CompanyNameLengthError(0x38),//d=56 company name length error
        InvalidResetFlag(0x39),//d=57 reset flag set to invalid value.
        IllegalManufPassword(0x3a),//d=58 illegal manufacturer's password

        ErrIllegalOprState(0x3D),//d=61 illegal operational state
        ErrIllegalOprMode(0x3E),//d=62 illegal operating mode
        ErrInvalidOprPasswd(0x3F),//d=63 invalid operator password
        ErrOprPasswdUpdate(0x40),//d=64 error updating operator password

        PassFlagNotSet(0x46),  //Password Flag has not been set
        InvalidPassFlag(0x47),  //Password Flag being set to invalid value
        //Calc Free Air calibration Value
        FreeAirInvLen(0x50),
        FreeAirNotFound(0x51),


//--- report errors
        WarnMask(0x80),           // masks for report command error handling
        WarnTimeExpired(0x81),
        WarnNoPowerDown(0x82),
        WarnNoUsageMode(0x83),
        WarnNoExpiry(0x84),

        /**
         * ErrIllegalTime through ErrSyncHour are numbered from 0xC1 upward, directly above this
         * value, just as the warning codes sit directly above WarnMask.
         */
        ErrMask(0xC0),           // masks for report command error handling
        ErrIllegalTime(0xC1),
        ErrRtcStopped(0xC2),
        ErrRtcFailed(0xC3),
        ErrNoTotalTime(0xC4),
        ErrNoPeriodTime(0xC5),
        ErrSyncMin(0xC6),
        ErrSyncHour(0xC7);
        private int id;
        ResponseStatus(int id) { this.id = id; }
        public int getValue() { return id; }
        /**
         * Walks a chain of equality tests in declaration order and returns the first constant
         * whose value equals val. Unlike every other lookup in this class, an unmatched value
         * returns null rather than a fallback constant. ParseMessage calls getValue on the result
         * at once, so a status byte such as 0x3B throws NullPointerException there, which its
         * catch logs and rethrows. The caller must pass the byte masked with 0xff, because a raw
         * negative byte never equals the codes from 0x80 up.
         */
        public static ResponseStatus getResponseStatus(int val)
        {
            return   Success.getValue() == val?Success:
                    IllegalRequest.getValue() == val?IllegalRequest:
                            InvalidRequest.getValue() == val?InvalidRequest:
                                    InvalidSensor.getValue() == val?InvalidSensor:
                                            UndefinedCmd.getValue() == val?UndefinedCmd:
                                                    IllegalClass.getValue() == val?IllegalClass:
                                                            IllegalProtocol.getValue() == val?IllegalProtocol:
                                                                    SensorReading.getValue() == val?SensorReading:
                                                                            IncorrectCRC.getValue() == val?IncorrectCRC:
                                                                                    WriteSecFail.getValue() == val?WriteSecFail:
                                                                                            PasswdLimit.getValue() == val?PasswdLimit:
                                                                                                    InvalidLength.getValue() == val?InvalidLength:
                                                                                                            LoginFailed.getValue() == val?LoginFailed:
                                                                                                                    PasswdId.getValue() == val?PasswdId:
                                                                                                                            InvalidPropertyId.getValue() == val?InvalidPropertyId:
                                                                                                                                    UndefinedSerialNum.getValue() == val?UndefinedSerialNum:
                                                                                                                                            UndefinedCompanyName.getValue() == val?UndefinedCompanyName:
                                                                                                                                                    RTCReadError.getValue() == val?RTCReadError:
                                                                                                                                                            RTCWriteError.getValue() == val?RTCWriteError:
                                                                                                                                                                    RTCIllegalSec.getValue() == val?RTCIllegalSec:
                                                                                                                                                                            RTCIllegalMin.getValue() == val?RTCIllegalMin:
                                                                                                                                                                                    RTCIllegalHour.getValue() == val?RTCIllegalHour:
                                                                                                                                                                                            RTCIllegalDay.getValue() == val?RTCIllegalDay:
                                                                                                                                                                                                    RTCIllegalMon.getValue() == val?RTCIllegalMon:
                                                                                                                                                                                                            RTCIllegalYear.getValue() == val?RTCIllegalYear:
                                                                                                                                                                                                                    UndefinedExpiryDate.getValue() == val?UndefinedExpiryDate:
                                                                                                                                                                                                                            FatalError.getValue() == val?FatalError:
                                                                                                                                                                                                                                    WarnError.getValue() == val?WarnError:
                                                                                                                                                                                                                                            TimeExpired.getValue() == val?TimeExpired:
                                                                                                                                                                                                                                                    InvalidInternalStateId.getValue() == val?InvalidInternalStateId:
                                                                                                                                                                                                                                                            InvalidUsageMode.getValue() == val?InvalidUsageMode:
                                                                                                                                                                                                                                                                    InvalidInactivityTime.getValue() == val?InvalidInactivityTime:
                                                                                                                                                                                                                                                                            UndefinedInactivityTime.getValue() == val?UndefinedInactivityTime:
                                                                                                                                                                                                                                                                                    InvalidTimePeriodLen.getValue() == val?InvalidTimePeriodLen:
                                                                                                                                                                                                                                                                                            UndefinedTotalTime.getValue() == val?UndefinedTotalTime:
                                                                                                                                                                                                                                                                                                    UndefinedPeriodTime.getValue() == val?UndefinedPeriodTime:
                                                                                                                                                                                                                                                                                                            UndefinedConfigFlag1.getValue() == val?UndefinedConfigFlag1:
                                                                                                                                                                                                                                                                                                                    UndefinedFlashWrites.getValue() == val?UndefinedFlashWrites:
                                                                                                                                                                                                                                                                                                                            InvalidDebugFlagLength.getValue() == val?InvalidDebugFlagLength:
                                                                                                                                                                                                                                                                                                                                    InvaligDebugFlag.getValue() == val?InvaligDebugFlag:
                                                                                                                                                                                                                                                                                                                                            CompanyNameLengthError.getValue() == val?CompanyNameLengthError:
                                                                                                                                                                                                                                                                                                                                                    InvalidResetFlag.getValue() == val?InvalidResetFlag:
                                                                                                                                                                                                                                                                                                                                                            IllegalManufPassword.getValue() == val?IllegalManufPassword:
                                                                                                                                                                                                                                                                                                                                                                    ErrIllegalOprState.getValue() == val?ErrIllegalOprState:
                                                                                                                                                                                                                                                                                                                                                                            ErrIllegalOprMode.getValue() == val?ErrIllegalOprMode:
                                                                                                                                                                                                                                                                                                                                                                                    ErrInvalidOprPasswd.getValue() == val?ErrInvalidOprPasswd:
                                                                                                                                                                                                                                                                                                                                                                                            ErrOprPasswdUpdate.getValue() == val?ErrOprPasswdUpdate:
                                                                                                                                                                                                                                                                                                                                                                                                    PassFlagNotSet.getValue() == val?PassFlagNotSet:
                                                                                                                                                                                                                                                                                                                                                                                                    InvalidPassFlag.getValue() == val?InvalidPassFlag:
                                                                                                                                                                                                                                                                                                                                                                                                    FreeAirInvLen.getValue() == val?FreeAirInvLen:
                                                                                                                                                                                                                                                                                                                                                                                                    FreeAirNotFound.getValue() == val?FreeAirNotFound:
                                                                                                                                                                                                                                                                                                                                                                                                    WarnMask.getValue() == val?WarnMask:
                                                                                                                                                                                                                                                                                                                                                                                                            WarnTimeExpired.getValue() == val?WarnTimeExpired:
                                                                                                                                                                                                                                                                                                                                                                                                                    WarnNoPowerDown.getValue() == val?WarnNoPowerDown:
                                                                                                                                                                                                                                                                                                                                                                                                                            WarnNoUsageMode.getValue() == val?WarnNoUsageMode:
                                                                                                                                                                                                                                                                                                                                                                                                                                    WarnNoExpiry.getValue() == val?WarnNoExpiry:
                                                                                                                                                                                                                                                                                                                                                                                                                                            ErrMask.getValue() == val?ErrMask:
                                                                                                                                                                                                                                                                                                                                                                                                                                                    ErrIllegalTime.getValue() == val?ErrIllegalTime:
                                                                                                                                                                                                                                                                                                                                                                                                                                                            ErrRtcStopped.getValue() == val?ErrRtcStopped:
                                                                                                                                                                                                                                                                                                                                                                                                                                                                    ErrRtcFailed.getValue() == val?ErrRtcFailed:
                                                                                                                                                                                                                                                                                                                                                                                                                                                                            ErrNoTotalTime.getValue() == val?ErrNoTotalTime:
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    ErrNoPeriodTime.getValue() == val?ErrNoPeriodTime:
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            ErrSyncMin.getValue() == val?ErrSyncMin:
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                    ErrSyncHour.getValue() == val?ErrSyncHour:null;

        }
    };
    /**
     * Ids are contiguous from 0x00 to 0x16, each with its own constant. Inside this enum,
     * PasswordFlag and SensorMask used as expressions name these constants, which obscure the
     * outer enums of the same names; refer to those types as TTMessage.PasswordFlag and
     * TTMessage.SensorMask.
     */
    public enum PropertyId
    {
        Unknown(0x00),            //  x00 unknown property id
        FirmwareVersion(0x01),    //  x01 firmware version
        UsageMode(0x02),          //  x02 usage mode
        SerialNumber(0x03),       //  x03 device serial number
        CompanyName(0x04),        //  x04 company name
        ExpiryDate(0x05),         //  x05 expiry date
        RealTimeClock(0x06),      //  x06 real time clock
        FailedLoginCount(0x07),   //  x07 failed login count
        ManufData(0x08),          //  x08 manufacturing data
        InactivityTimeout(0x09),  //  x09 inactivity timeout
        PeriodTime(0x0A),         //  x0a period time
        TotalTime(0x0B),          //  x0b total time
        BuildTag(0x0C),           //  x0c build tag
        DebugOutputFlag(0x0D),    //  x0d debug output flag
        DaysRemaining(0x0E),      //  x0e days remaining
        RTCReStarts(0x0F),        //  x0f real time clock re-start count
        DaysPast(0x10),           //  x10 days past
        ExpiryCode(0x11),         //  x11 expiry code
        MoistureOffset(0x12),     //  x12 Moisture Offset
        PasswordFlag(0x13),
        MoistureSlope(0x14),
        SensorMask(0x15),
        MoistureFreeAir(0x16);
        private final int id;
        PropertyId(int id) { this.id = id; }
        public int getValue() { return id; }



        /**
         * Because the final fallback is Unknown, 0x00 maps to Unknown without a test of its own,
         * as does any value above 0x16 or below zero. MoistureSlope is tested before PasswordFlag,
         * out of declaration order; the values are distinct, so the order doesn't change the
         * result.
         */
        public static PropertyId getPropertyId(int val)
        {
            return
                    FirmwareVersion.getValue() == val?FirmwareVersion:
                            UsageMode.getValue() == val?UsageMode:
                                    SerialNumber.getValue() == val?SerialNumber:
                                            CompanyName.getValue() == val?CompanyName:
                                                    ExpiryDate.getValue() == val?ExpiryDate:
                                                            RealTimeClock.getValue() == val?RealTimeClock:
                                                                    FailedLoginCount.getValue() == val?FailedLoginCount:
                                                                            ManufData.getValue() == val?ManufData:
                                                                                    InactivityTimeout.getValue() == val?InactivityTimeout:
                                                                                            PeriodTime.getValue() == val?PeriodTime:
                                                                                                    TotalTime.getValue() == val?TotalTime:
                                                                                                            BuildTag.getValue() == val?BuildTag:
                                                                                                                    DebugOutputFlag.getValue() == val?DebugOutputFlag:
                                                                                                                            DaysRemaining.getValue() == val?DaysRemaining:
                                                                                                                                    RTCReStarts.getValue() == val?RTCReStarts:
                                                                                                                                            DaysPast.getValue() == val?DaysPast:
                                                                                                                                                    ExpiryCode.getValue() == val?ExpiryCode:
                                                                                                                                                            MoistureOffset.getValue() == val?MoistureOffset:
                                                                                                                                                                    MoistureSlope.getValue() == val?MoistureSlope:
                                                                                                                                                                            PasswordFlag.getValue() == val?PasswordFlag:
                                                                                                                                                                                    SensorMask.getValue() == val?SensorMask:
                                                                                                                                                                                            MoistureFreeAir.getValue() == val?MoistureFreeAir:
                                                                                                                                                                                                    Unknown;
        }

    }

     /**
      * Only two values are defined: Unknown is 0 and HardReset is 255. No reverse lookup from an
      * int is provided.
      */
     public enum ResetFlag
    {
        Unknown(0),
        HardReset(255);
        private final int id;
        ResetFlag(int id) { this.id = id; }
        public int getValue() { return id; }
    }

    /**
     * ParseMessage uses this only as a minimum size. Any buffer shorter than eight bytes returns
     * null before any scanning. It reads a request header as STX, class, version, type, a two-byte
     * message ID and a two-byte body length, which adds up to the same eight bytes.
     */
    public static final int RequestHeaderLength = 8;//STX(1), Class(1), Version(1), message type(1), length(4)
    // extra fields for the response header
    public static final int ResponseHeaderLength = 9;//req hdr + 1 byte status


    /**
     * ParseMessage scans forward to this byte to find where a frame starts, and CalculateCRC
     * leaves the first byte, where CreateMessage puts it, out of the checksum.
     */
    public static final byte STX = 2;
    /**
     * CreateMessage writes this value. ParseMessage compares the version byte against
     * ProtocolVersion.Version_1, which holds the same value, 1.
     */
    public static final byte Version = 1;
    /**
     * Must follow the body directly. ParseMessage drops a candidate frame and keeps scanning if it
     * doesn't find this byte there, and it includes the byte in the checksum, as CreateMessage
     * does.
     */
    public static final byte ETX = 3;
    /**
     * getbody copies this many bytes for a thermal body and the moisture length for a moisture
     * body; getSensorValue decodes neither, returning null for both.
     */
    private static final int thermallength = 8;
    /**
     * Twenty bytes hold five four-byte floats, which is the count getSensorValue reads from a
     * radar body.
     */
    private static final int radarlength = 20;
    private static final int moisturelength = 80;

    /**
     * getbody copies radar and thermal bodies from this index, one byte past the sensor id it
     * reads at index 9.
     */
    private static final int bodystartindex = 10;
    /**
     * Moisture bodies start one byte later, at index 11, so getbody doesn't copy the byte at index
     * 10 for them.
     */
    private static final int bodystartindexmoist = bodystartindex + 1;

    /**
     * Identifies which firmware family a frame belongs to. CreateMessage always writes T3i, and
     * ParseMessage discards any frame whose class byte is anything else.
     */
    public enum MessageClass
    {
        Unknown(0),
        T3i(1),
        T3iTestFirmware(129),
        T3iBootLoader(130);

        private final int id;
        MessageClass(int id) { this.id = id; }
        public int getValue() { return id; }

        /**
         * Expects an unsigned value. ParseMessage masks the byte with 0xff, because without the
         * mask 129 and 130 would arrive as negative numbers and fall through to Unknown.
         */
        public static MessageClass getMessageClass(int val)
        {
            return T3i.getValue() == val?T3i:
                    T3iBootLoader.getValue() == val?T3iBootLoader:
                            T3iTestFirmware.getValue() == val?T3iTestFirmware:
                                    Unknown;
        }
    }

    /**
     * ParseMessage accepts only Version_1. A frame with any other version byte is skipped, and
     * scanning resumes after it.
     */
    public enum ProtocolVersion
    {
        Unknown(0),
        Version_1(1);
        private final int id;
        ProtocolVersion(int id) { this.id = id; }
        public int getValue() { return id; }
    }

    /**
     * Command codes carried in the type byte of every frame. SecureCmdD1 and SecureCmdD2 are above
     * 0x7F, so they match only when the byte is read unsigned.
     */
    public enum MessageType
    {
        Unknown(0x00),
        SystemReset(0x10),
        SetPassword(0x21),
        Login(0x22),
        Logout(0x23),
        UpdateOprPassword(0x24),
        Ping(0x31),
        GetProperty(0x32),
        SetProperty(0x33),
        DisconnectDevice(0x34),
        GetInternalState(0x35),
        StartSensor(0x41),
        StopSensor(0x42),
        ButtonPress(0x4a),
        SecureCmdD1(0xd1),
        SecureCmdD2(0xd2);
        private int id;
        MessageType(int id) { this.id = id; }
        public int getValue() { return id; }
        /**
         * Tests the constants in alphabetical rather than numeric order; the values are distinct,
         * so the order doesn't affect the result. Any unmatched value, 0x00 included, returns
         * Unknown. ParseMessage turns an Unknown type into an expired-time error when the status
         * is TimeExpired, and skips the frame otherwise.
         */
        public static MessageType getMessageType(int val)
        {
            return ButtonPress.getValue() == val? ButtonPress :
                    DisconnectDevice.getValue() == val? DisconnectDevice :
                            GetInternalState.getValue() == val? GetInternalState :
                                    GetProperty.getValue() == val? GetProperty :
                                            Login.getValue() == val? Login :
                                                    Logout.getValue() == val? Logout :
                                                            Ping.getValue() == val? Ping :
                                                                    SecureCmdD1.getValue() == val? SecureCmdD1 :
                                                                            SecureCmdD2.getValue() == val? SecureCmdD2 :
                                                                                    SetPassword.getValue() == val? SetPassword :
                                                                                            SetProperty.getValue() == val? SetProperty :
                                                                                                    StartSensor.getValue() == val? StartSensor :
                                                                                                            StopSensor.getValue() == val? StopSensor :
                                                                                                                    SystemReset.getValue() == val? SystemReset :
                                                                                                                            UpdateOprPassword.getValue() == val? UpdateOprPassword :
                                                                                                                                    Unknown;

        }

    }

    /**
     * Decides the header layout. Only Response messages carry the one-byte status after the
     * message ID, both in ParseMessage and in HeaderAsArray.
     */
    public enum MessageDirection
    {
        Unknown(0),
        Request(1),
        Response(2);
        private final int id;
        MessageDirection(int id) { this.id = id; }
        public int getValue() { return id; }
    }
    /**
     * Buttons use single bits: 0x01, 0x02 and 0x04.
     */
    public enum ButtonId
    {
        Unknown(0x00),
        PowerButton(0x01),
        ModeButton(0x02),
        ActionButton(0x04);

        private final int id;
        ButtonId(int id) { this.id = id; }
        public int getValue() { return id; }
        /**
         * Matches single values only, so a combined value such as 0x03 returns Unknown rather than
         * two buttons.
         */
        public static ButtonId getButtonId(int val)
        {
            return PowerButton.getValue()==val?PowerButton:
                    ModeButton.getValue()==val?ModeButton:
                            ActionButton.getValue()==val?ActionButton:
                                    Unknown;
        }
    }

    /**
     * RadarSensor, TemperatureSensor and MoistureSensor have the same values as the bytes
     * getsensortype maps to radar, thermal and moisture. Camera, at 0x05, maps to unknown there,
     * so getbody returns null for it.
     */
    public enum SensorId
    {
        Unknown(0x00),
        RadarSensor(0x01),
        TemperatureSensor(0x02),
        MoistureSensor(0x04),
        Camera(0x05);
        private final int id;
        SensorId(int id) { this.id = id; }
        public int getValue() { return id; }

        /**
         * Returns Unknown for 0x00, for 0x03, and for any value other than the four listed ids.
         */
        public static SensorId getSensorId(int val)
        {
            return
            RadarSensor.getValue()==val?RadarSensor:
                    TemperatureSensor.getValue()==val?TemperatureSensor:
                            MoistureSensor.getValue()==val?MoistureSensor:
                                    Camera.getValue()==val?Camera:
                                            Unknown;
        }

    }

    /**
     * Password ids are single bits, listed from highest to lowest: ManufPassword 0x04,
     * AdminPassword 0x02 and OperatorPassword 0x01.
     */
    public enum PasswordId
    {
        Unknown(0x00),
        ManufPassword(0x04),
        AdminPassword(0x02),
        OperatorPassword(0x01);
        private final int id;
        PasswordId(int id) { this.id = id; }
        public int getValue() { return id; }

        /**
         * Exact match only, so a combined value such as 0x03 returns Unknown.
         */
        public static PasswordId getPasswordId(int val)
        {
            return
            ManufPassword.getValue()==val?ManufPassword:
                    AdminPassword.getValue()==val?AdminPassword:
                            OperatorPassword.getValue()==val?OperatorPassword:
                                    Unknown;
        }
    }

    /**
     * Expired is 0x01 and Uncalibrated is 0x02. Unknown is 0x03, which equals Expired |
     * Uncalibrated. No reverse lookup or bit test is provided here.
     */
    public enum ScanLogFlags
    {
        None(0x00),
        Expired(0x01),
        Uncalibrated(0x02),
        Unknown(0x03);
        private final int id;
        ScanLogFlags(int id) { this.id = id; }
        public int getValue() { return id; }
    }

    public enum UsageModeId
    {
        Unknown(0x00),
        Leased(0x01),
        Purchased(0x02);
        private final int id;
        UsageModeId(int id) { this.id = id; }
        public int getValue() { return id; }

        /**
         * Only 1 and 2 map to a mode; every other value, including 0, returns Unknown.
         */
        public static UsageModeId getUsageModeId(int val)
        {return Leased.getValue()==val?Leased:
                Purchased.getValue()==val?Purchased:
                        Unknown;
        }
    }

    public enum InternalStateId
    {
        Unknown(0),
        BatteryLevel(1),
        OperationalState(2),
        SelfTest(3);
        private final int id;
        InternalStateId(int id) { this.id = id; }
        public int getValue() { return id; }
        /**
         * Unmatched values, 0 included, yield Unknown rather than null.
         */
        public static InternalStateId getInternalStateId(int val) {
            return BatteryLevel.getValue() == val ? BatteryLevel :
                    OperationalState.getValue() == val ? OperationalState :
                    SelfTest.getValue() == val? SelfTest
                    : Unknown;

        }
    }

    //Host to network (big endian) byte order
    public static int hton(int host)
    {
        // On a little-endian platform the four bytes are reversed, so 0x12345678 becomes
        // 0x78563412. On a big-endian platform the value comes back unchanged.
        ByteOrder bo = ByteOrder.nativeOrder();
        if (bo == ByteOrder.LITTLE_ENDIAN)
        {
            int b0 = (host & 0X000000ff) << 24;
            int b1 = (host & 0X0000ff00) << 8;
            int b2 = (host & 0X00ff0000) >> 8;
            // The top byte uses the unsigned shift >>>, so its sign bit isn't copied into the
            // upper bits. The other terms are masked down to their lower bytes before shifting, so
            // sign extension can't reach them.
            int b3 = (host & 0Xff000000) >>> 24;
            return  b0 | b1 | b2 | b3;
        }
        else
            return host;
    }

    //Absolute value at x, 0 beyond the end of the array
    static float Y(int x,float[] m)
    {
        // Only the upper bound is checked, so a negative x throws ArrayIndexOutOfBoundsException.
        // An index at or past the end reads as 0, which closes a trapezoid that ends beyond the
        // array at zero height.
        if ( x < m.length)
        {
            return Math.abs(m[x]);
        }
        else
            return 0;
    }

    //Trapezoid area between x1 and x2
    static float rectangle( int x1, int x2, float[] m)
    {
        // The area is the width times the mean of the two end heights, and both heights are
        // absolute values. With x1 = 0, x2 = 1 and m = {2, -4}, this gives 1 * (2 + 4) / 2 = 3.
        float width = x2 - x1;
        float height = (Y(x1, m) + Y(x2, m)) / 2;
        return width * height;
    }

    /**
     * Adds n - 1 adjacent trapezoids of width dx, starting at x1, so n counts sample points rather
     * than intervals. For m = {1, -3, 5}, x1 = 0, dx = 1 and n = 3, the two trapezoids are (1 + 3)
     * / 2 = 2 and (3 + 5) / 2 = 4, giving 6. With n of 1 or less the loop doesn't run, and the
     * result is 0.
     */
    static float rectangle_sum(int x1, int dx,int n, float[] m)
    {
        float sum = 0;
        int end = n-1;
        for(int i = 0; i < end;  i++)
        {
            int x2 = x1+dx;
            float r = rectangle(x1,x2,m);
            sum += r;
            // Each trapezoid starts where the previous one ended, so the pieces tile the range
            // without overlap.
            x1 = x2;
        }
        return sum;
    }

    /**
     * Each byte is masked to 0..255 and split into a high and a low nibble, and each nibble
     * indexes the table of uppercase hex digits. The bytes {0x0A, (byte) 0xFF} give 0AFF, and an
     * empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes)
    {
        final char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ )
        {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The caller must pass a non-null body; an empty body gives a ten-byte frame. The body length
     * goes out as a full four-byte int, while ParseMessage reads ID and length as two bytes each.
     */
    public static byte[] CreateMessage(MessageType mt,byte[] body)
    {
        ByteBuffer bBuffer;
        int msgLength = 0;

        // STX, class, version, type, length(4), ETX, CRC
        msgLength = body.length + 10;

        // The ten bytes of framing are eight of header, plus ETX and the checksum. For example, a
        // 3-byte body makes a 13-byte frame.
        bBuffer = ByteBuffer.allocate(msgLength);

        // The puts fill the buffer exactly. Adding a field without enlarging msgLength makes a
        // later put throw BufferOverflowException.
        bBuffer.put(STX);
        bBuffer.put((byte)MessageClass.T3i.getValue());
        bBuffer.put(Version);
        bBuffer.put((byte)mt.getValue());
        // ByteBuffer writes big-endian by default. If ParseMessage reads this back as a request,
        // the upper two bytes of the int land in its message ID field and the lower two in its
        // body length. So bodies under 65536 bytes parse with ID 0.
        bBuffer.putInt(body.length);

        bBuffer.put(body,0,body.length );
        bBuffer.put(ETX);
        // The checksum slot, the last byte, is still 0 at this point, so including it in the XOR
        // changes nothing. For a Ping with an empty body, the frame is 02 01 01 31 00 00 00 00 03,
        // and the checksum is 01 ^ 01 ^ 31 ^ 03, which is hex 32.
        bBuffer.put(CalculateCRC(bBuffer.array()));
        return bBuffer.array();
    }

    /**
     * Cuts the sensor body out of a raw response, choosing by the sensor id: 20 bytes from index
     * 10 for radar, 8 from index 10 for thermal, and 80 from index 11 for moisture. Any other id
     * returns null. A buffer of fewer than 10 bytes throws ArrayIndexOutOfBoundsException on the
     * id read. A buffer too short for the chosen body throws IndexOutOfBoundsException from
     * ByteBuffer.put.
     */
    public static byte[] getbody(byte[] b)
    {
        byte[] body = null;
        ByteBuffer bbuf;
        // In a response laid out as ParseMessage reads it, index 9 is the first body byte, and
        // it holds the sensor id.
        sensortype st = getsensortype(b[9]);
        if (st != sensortype.unknown)
        {
            if (st == sensortype.radar)
            {
                bbuf = ByteBuffer.allocate(radarlength);
                // The destination is sized to the body length, so this put fills it exactly;
                // ByteBuffer.put checks the source offset and length against b.
                bbuf.put(b, bodystartindex, radarlength);
                body = bbuf.array();
            }
            else if (st == sensortype.thermal)
            {
                bbuf = ByteBuffer.allocate(thermallength);
                bbuf.put(b, bodystartindex, thermallength);
                body = bbuf.array();
            } else if ( st == sensortype.moist)
            {
                bbuf = ByteBuffer.allocate(moisturelength);
                bbuf.put(b, bodystartindexmoist, moisturelength);
                body = bbuf.array();
            }
        }
        return body;
    }
    /**
     * Maps the raw sensor id byte: 1 to radar, 2 to thermal and 4 to moisture, matching SensorId's
     * values. Any other byte, including 5 for Camera, stays unknown.
     */
    public static sensortype getsensortype(byte b)
    {
        sensortype s = sensortype.unknown;
        switch (b)
        {
            case 1:
                s = sensortype.radar;
                break;
            case 2:
                s = sensortype.thermal;
                break;
            case 4:
                s = sensortype.moist;
                break;
        }
        return s;
    }

    /**
     * Works on a clone, so the caller's buffer isn't touched. Only a 20-byte radar body yields
     * values: five floats read in order as RI, RQ, AX, AY and AZ, then reduced to two magnitudes.
     * Thermal and moisture bodies, and unknown sensors, give null, so callers must check for null
     * before using the result.
     */
    public static float[] getSensorValue(byte[] b)
    {
        float[] values = null;
        float radar=0;
        float accel=0;
        byte[] response = b.clone();
        // getbody reads index 9 of the clone, so b needs at least 10 bytes plus room for the body
        // of its sensor.
        byte[] body = getbody(response);
        if (body != null)
        {
            if (body.length == radarlength)
            {
                // ByteBuffer.wrap defaults to big-endian, so each float is read from its four
                // bytes with the most significant byte first.
                ByteBuffer radarbuf = ByteBuffer.wrap(body);
                float RI = radarbuf.getFloat();
                float RQ = radarbuf.getFloat();
                float AX = radarbuf.getFloat();
                float AY = radarbuf.getFloat();
                float AZ = radarbuf.getFloat();
                // Both values are Euclidean magnitudes. RI = 3 and RQ = 4 give radar 5, and AX =
                // 1, AY = 2 and AZ = 2 give accel 3.
                radar = (float) Math.sqrt(RI * RI + RQ * RQ);
                accel = (float) Math.sqrt(AX * AX + AY * AY + AZ * AZ);
                values = new float[]{radar, accel};
            }
            else if (body.length == 0)
            {

            }
        }
        return values;
    }

    //XOR of every byte after the STX
    private static byte CalculateCRC(byte[] msg)
    {
        // Starts at index 1 and skips only the first byte, so the caller must place STX there. XOR
        // doesn't depend on order and 0 is its identity, so trailing zero bytes don't change the
        // result.
        byte crc = 0;
        int len = msg.length;
        for (int i = 1; i < len; i++)
            crc ^= msg[i];
        return crc;
    }

    //Parses the first complete message with a valid CRC from the buffer; null if there is none
    public static TTMessage ParseMessage(MessageDirection mdir, byte[] msg) throws Exception
    {
        // Frames are read as STX, class, version, type, a two-byte big-endian message ID, a status
        // byte only when mdir is Response, a two-byte big-endian body length, the body, ETX and an
        // XOR checksum. The checksum is built up in crc from each field as it is read, so it
        // covers everything between STX and the checksum byte, ETX included.
        TTMessage retMsg = null;

        int position = 0;
        int len;

        byte crc = 0;

        MessageClass mclass;
        ProtocolVersion pver;
        MessageType mtype;
        short messageID;
        ResponseStatus mstatus;
        short bodyLength;

        try {
            // A null buffer throws NullPointerException here, which the catch logs and rethrows.
            len = msg.length;
            if (len < RequestHeaderLength){
                return null;
            }

            // Each pass tries one candidate frame. A candidate that fails a check continues the
            // loop from just past the bytes already read, so a later STX in the buffer can still
            // yield a frame. The loop ends when a frame is accepted or the buffer runs out.
            while (retMsg == null && position < len) {
                // The checksum restarts for each candidate, so bytes from a rejected frame don't
                // carry over.
                crc = 0;
                // retrieve the start indicator
                while ((position < len) && (msg[position] != STX))
                    position++;


                // skip the start indicator
                position += 1;


                // message class
                mclass = MessageClass.Unknown;
                // An STX in the last byte, or no STX at all, leaves nothing to read, so the loop
                // ends and null is returned.
                if (position >= len)
                    break;
                mclass = MessageClass.getMessageClass(msg[position] & 0xff);
                position += 1;
                // The enum's value goes into the checksum, not the raw byte. For a frame that goes
                // on being parsed, the two are equal, because any class other than T3i is dropped
                // on the next line.
                crc ^= (byte) mclass.getValue();
                if (mclass != MessageClass.T3i) {
                    continue;
                }

                // version
                pver = ProtocolVersion.Unknown;
                if (position >= len)
                    break;
                // The byte is compared signed here. That is enough because Version_1 is 1, which
                // has the same value signed or unsigned.
                if (ProtocolVersion.Version_1.getValue() == (int) msg[position]) {
                    pver = ProtocolVersion.Version_1;
                }
                position += 1;
                crc ^= (byte) pver.getValue();
                if (pver != ProtocolVersion.Version_1) {
                    continue;
                }

                // message Type
                mtype = MessageType.Unknown;
                if (position >= len)
                    break;
                // An unknown type isn't rejected here. An Unknown type is still needed for the
                // expired-time error handled further down.
                mtype = MessageType.getMessageType(msg[position] & 0xff);

                position += 1;
                // For an unrecognised type byte, this adds 0, the value of Unknown, rather than
                // the byte itself.
                crc ^= (byte) mtype.getValue();

                // message ID
                if (position + 1 >= len)
                    break;
                // Big-endian, with the first byte as the high byte, so 0x01 followed by 0x2C gives
                // ID 300. Both raw bytes go into the checksum.
                messageID = (short) (msg[position + 1] & 0xff | (msg[position] & 0xff) << 8);
                for (int t = 0; t < 2; t++) {
                    crc ^= msg[position + t];
                }
                position += 2;

                // response status
                mstatus = ResponseStatus.Success;
                // Only responses carry a status byte; requests keep Success.
                if (mdir == MessageDirection.Response) {
                    if (position >= len)
                        break;
                    mstatus = ResponseStatus.getResponseStatus(msg[position] & 0xff);
                    position += 1;
                    crc ^= (byte) mstatus.getValue();
                }

                // body length
                if (position + 1 >= len) return retMsg;

                // Read as a signed short, so a length field of 0x8000 or more becomes negative. In
                // that case the body step below copies nothing.
                bodyLength = (short) (msg[position + 1] & 0xff | (msg[position] & 0xff) << 8);
                for (int t = 0; t < 2; t++) {
                    crc ^= msg[position + t];
                }
                position += 2;

                // ensure that the rest of the message (body, ETX, CRC) is in the buffer
                if (len - position - 1 - 1 < bodyLength) return retMsg;

                // create the appropriate message here
                // check the Message type and create the concrete object
                if (mtype == MessageType.Unknown && mstatus == ResponseStatus.TimeExpired) {
                    // An unknown type together with status TimeExpired becomes ErrorExpired. An
                    // unknown type with any other status matches none of the branches, stays null
                    // and is skipped.
                    retMsg = new ErrorExpired(messageID, mstatus);
                }
                // Each known type maps to its own class from the Messages package. Requests get
                // the constructor that takes only the ID, and responses get the one that also
                // takes the status.
                if (mtype == MessageType.SystemReset) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new Reset(messageID);
                    } else {
                        retMsg = new Reset(messageID, mstatus);
                    }
                }
                if (mtype == MessageType.StartSensor) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new StartSensor(messageID);
                    } else {
                        retMsg = new StartSensor(messageID, mstatus);
                    }
                }
                if (mtype == MessageType.GetInternalState) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new GetInternalState(messageID);
                    } else {
                        retMsg = new GetInternalState(messageID, mstatus);
                    }
                }
                if (mtype == MessageType.GetProperty) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new GetProperty(messageID);
                    } else {
                        retMsg = new GetProperty(messageID, mstatus);
                    }
                }
                if (mtype == MessageType.StopSensor) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new StopSensor(messageID);
                    } else {
                        retMsg = new StopSensor(messageID, mstatus);
                    }
                }
                if (mtype == MessageType.Login) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new Login(messageID);
                    } else {
                        retMsg = new Login(messageID, mstatus);
                    }
                }
                if (mtype == MessageType.Logout) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new Logout(messageID);
                    } else {
                        retMsg = new Logout(messageID, mstatus);
                    }
                }
                if (mtype == MessageType.Ping) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new Ping(messageID);
                    } else {
                        retMsg = new Ping(messageID, mstatus);
                    }
                }
                if (mtype == MessageType.ButtonPress) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new ButtonPress(messageID);
                    } else {
                        retMsg = new ButtonPress(messageID, mstatus);
                    }
                }
                if (mtype == MessageType.UpdateOprPassword) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new UpdateOprPassword(messageID);
                    } else {
                        retMsg = new UpdateOprPassword(messageID, mstatus);
                    }
                }
                if (mtype == MessageType.SetPassword) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new SetPassword(messageID);
                    } else {
                        retMsg = new SetPassword(messageID, mstatus);
                    }
                }
                if (mtype == MessageType.SetProperty) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new SetProperty(messageID);
                    } else {
                        retMsg = new SetProperty(messageID, mstatus);
                    }
                }
                if (mtype == MessageType.DisconnectDevice) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new DisconnectDevice(messageID);
                    } else {
                        retMsg = new DisconnectDevice(messageID, mstatus);
                    }
                }
                // SecureCmdD1 and SecureCmdD2 are built only for requests. A response of either
                // type leaves retMsg null, and the frame is skipped.
                if (mtype == MessageType.SecureCmdD1) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new SecureCmdD1(messageID);
                    }
                }
                if (mtype == MessageType.SecureCmdD2) {
                    if (mdir == MessageDirection.Request) {
                        retMsg = new SecureCmdD2(messageID);
                    }
                }
                // Skipping here resumes the scan at the start of the body, so bytes inside an
                // unwanted frame are searched for a new STX.
                if (retMsg == null) {
                    continue;
                }

                if (bodyLength > 0) {
                    // start - body
                    retMsg.m_Body = new byte[bodyLength];
                    // The length check above ensures that the body, ETX and checksum all lie
                    // inside the buffer, so this copy stays in bounds.
                    System.arraycopy(msg, position, retMsg.m_Body, 0, retMsg.m_Body.length);
                    for (int t = 0; t < bodyLength; t++) {
                        crc ^= retMsg.m_Body[t];
                    }

                    // end - body
                    position += bodyLength;
                }

                // ensure the next byte is ETX
                if (position >= len)
                    return null;

                // If the byte after the body isn't ETX, the candidate is dropped and scanning
                // resumes from that byte.
                if (msg[position] == ETX) {
                    crc ^= msg[position];
                    position += 1;
                } else {
                    retMsg = null;
                    continue;
                }

                // ensure length
                if (position > len)
                    return null;

                // check the crc
                byte messageCRC = msg[position];
                position += 1;
                // The received checksum must equal the XOR built up from class through ETX. On a
                // match, it is stored in the inherited m_CRC field, and the loop ends with this
                // message.
                if (messageCRC == crc) {
                    retMsg.m_CRC = messageCRC;
                } else {
                    retMsg = null;
                    continue;
                }
            }
            // Bytes after the accepted frame are ignored, and no end position is returned to the
            // caller.
            return retMsg;
        }
        catch (Exception ex)
        {
            // Any exception raised while parsing is logged with its text under this tag and
            // rethrown unchanged to the caller.
            Log.e("Create Message Error",ex.toString());
            throw ex;
        }
    }

    /**
     * Leaves the ID at 0, the direction Unknown, the status Success and the type null, as the
     * field initializers set them. Message's no-argument constructor runs implicitly.
     */
    TTMessage(){}

    /**
     * Builds a request: direction Request and status Success, with class T3i passed up to Message.
     */
    public TTMessage(MessageType mt, short messageID)
    {
        super(TTMessage.MessageClass.T3i);

        m_Direction = MessageDirection.Request;
        m_Type = mt;
        m_MessageId = messageID;
        m_Status = ResponseStatus.Success;
    }

    /**
     * Builds a response carrying the device's status. Only this direction makes HeaderAsArray emit
     * a status byte.
     */
    protected TTMessage(MessageType mt,short mid, ResponseStatus rs)
    {
        super(TTMessage.MessageClass.T3i);

        m_Direction = MessageDirection.Response;
        m_Type = mt;
        m_MessageId = mid;
        m_Status = rs;
    }

    /**
     * Both messages must pass Message's own test, and both must be TTMessage instances with the
     * same type. Direction, ID and status aren't compared here. The instanceof result guards the
     * cast, so an argument that isn't a TTMessage yields false instead of a ClassCastException.
     */
    @Override
    public boolean IsMatching(Message rhs)
    {
        boolean isTTMessage = rhs instanceof TTMessage;
        boolean continueTest = super.IsMatching(rhs) && isTTMessage;
        boolean isTypeMatched = isTTMessage && m_Type == ((TTMessage) rhs).m_Type;
        return  continueTest && isTypeMatched;
    }

    /**
     * Kept as a short and written big-endian into headers. ParseMessage produces negative IDs for
     * wire values of 0x8000 and above.
     */
    private short m_MessageId = 0;
    public MessageType m_Type;
    /**
     * Private, and set only by the constructors and readObject. It controls whether a status byte
     * is part of the header.
     */
    private MessageDirection m_Direction = MessageDirection.Unknown;

    public ResponseStatus m_Status = ResponseStatus.Success;

    /**
     * True only for Success. Any other status, including the warnings from 0x81 up, counts as not
     * OK.
     */
    public boolean ResponseOk()
    {
        return m_Status == ResponseStatus.Success;
    }

    /**
     * Produces version, type, a two-byte ID, a status byte for responses only, and then the
     * two-byte body length, all big-endian. That makes 6 bytes for a request and 7 for a response.
     * STX and class are not part of this array.
     */
    @Override
    protected byte[] HeaderAsArray()
    {
        int count = 0, messageIDLen = 2, Blen = 0;
        // Four fixed bytes: version, type and the two body-length bytes. The message ID adds two
        // more below.
        count = 4;

        //if this is a response message, then add the response code
        // header field
        if (m_Direction == MessageDirection.Response)
        {
            count += 1;
        }

        Blen = messageIDLen;

        byte[] hdr = new byte[count + Blen];
        // current header position

        int hi = 0;
        hdr[hi++] = (byte) ProtocolVersion.Version_1.getValue();
        hdr[hi++] = (byte) m_Type.getValue();

        // message id, big endian
        byte messageID[] = new byte[2];
        // High byte first, so ID 300 is written as 0x01 followed by 0x2C.
        messageID[0] = (byte)(m_MessageId>>8 & 0xff);
        messageID[1] = (byte)(m_MessageId & 0xff);

        for (int loopCount = 0; loopCount < Blen; loopCount++)
        {
            hdr[hi++] = messageID[loopCount];
        }

        // response status
        if (m_Direction == MessageDirection.Response)
            hdr[hi++] = (byte) m_Status.getValue();

        // body length, big endian
        Blen = 2;
        byte[] bodyLengthMsgId = new byte[Blen];
        // A null body is encoded as length 0, the same as an empty one.
        if (m_Body == null)
        {
            bodyLengthMsgId[0] = 0;
            bodyLengthMsgId[1] = 0;
        }
        else
        {
            // Only the low 16 bits fit in the field, so a body of 65,536 bytes would be written as
            // length 0, and one of 65,537 bytes as length 1.
            int lenOfBody = m_Body.length & 0x0000FFFF;

            // A 258-byte body is written as 0x01 followed by 0x02.
            bodyLengthMsgId[0] = (byte) (lenOfBody >> 8 & 0xff);
            bodyLengthMsgId[1] = (byte) (lenOfBody & 0xff);
        }

        for (int loopCount = 0; loopCount < Blen; loopCount++)
        {
            hdr[hi++] = bodyLengthMsgId[loopCount];
        }

        return hdr;
    }

    /**
     * After the default fields, the type, direction, status and ID are written in this exact
     * order. readObject must read them back in the same order, so any change here needs the
     * matching change there.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        out.writeObject(m_Type);
        out.writeObject(m_Direction);
        out.writeObject(m_Status);
        out.writeShort(m_MessageId);
    }

    /**
     * Restores the four values in writeObject's order, after the default fields. Each cast assumes
     * the stream holds, at that position, the enum that writeObject wrote there.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        m_Type = (MessageType)in.readObject();
        m_Direction = (MessageDirection)in.readObject();
        m_Status = (ResponseStatus)in.readObject();
        m_MessageId = in.readShort();
    }

    //Trapezoidal sum of the absolute values over unit steps
    public static float MoistureMagnitude(float[] m)
    {
        // Null or empty input gives 0. A single sample also gives 0, because no trapezoid fits.
        // With a step of 1 and a count equal to the array length, each trapezoid's right edge is
        // the next sample, so Y's past-the-end zero never applies. For {0.5, -0.5}, the result is
        // 0.5.
        float value = 0;

        if (m != null && m.length > 0)
            value = rectangle_sum(0,1,m.length, m);

        return value;
    }

    public static float MoisturePhase(float[] m)
    {
        // Uses the same trapezoid sum over absolute values as MoistureMagnitude, so it returns the
        // same number for the same input. For {2, -4, 0} that is 3 + 2 = 5.
        float value = 0;

        if(m != null && m.length > 0)
            value = rectangle_sum(0,1,m.length, m);

        return value;
    }
}
