/*
 * Wraps a message body whose first byte names a property and whose remaining bytes hold that
 * property's value. It gives raw access through getPropertyId/setPropertyId and getValue/setValue,
 * plus typed accessors that each encode or decode one property's layout. All state lives in the
 * inherited m_Body array. Every typed setter replaces that array wholesale and writes its own
 * property id. Each typed getter checks the body length, usually against an exact size, before
 * decoding, and otherwise falls back to a default such as null, zero, Unknown or an empty string.
 * No typed getter checks byte 0, so the caller must already know which property the body carries.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.Converter;
import com.galrifen.t3i.operate.main.MyApplication;
import com.galrifen.t3i.operate.main.TTMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

// The body of a property message is a one byte PropertyId, optionally followed by the property value.

public class PropertyMessage extends TTMessage
{

    private static final long serialVersionUID = 1L;

    public PropertyMessage(MessageType msgType, short requestId)
    {
        super(msgType, requestId);
    }

    public PropertyMessage(MessageType msgType, short responseId, ResponseStatus responseStatus)
    {
        super(msgType, responseId, responseStatus);
    }

    public PropertyId getPropertyId()
    {
        // A null or empty body reads as Unknown, so an unset message reports Unknown rather than
        // failing.
        return ((m_Body != null) && (m_Body.length > 0))
                ? PropertyId.getPropertyId(m_Body[0])
                : PropertyId.Unknown;
    }

    public void setPropertyId(PropertyId value)
    {
        // A one-byte body is allocated only when none exists; an existing body keeps its value
        // bytes and just has byte 0 overwritten.
        if ((m_Body == null) || (m_Body.length == 0)) {
            m_Body = new byte[1];
        }
        m_Body[0] = (byte) value.getValue();
    }

    public byte[] getValue()
    {
        byte[] result;
        // if there is no body, or just the propertyId
        if ((m_Body == null) || (m_Body.length <= 1)) {
            result = null;
        } else {
            // use byte 0 -> property id
            // use remaining bytes -> body
            result = new byte[m_Body.length - 1];

            // The result is a fresh copy, so changing it does not alter the message body.
            System.arraycopy(m_Body, 1, result, 0, result.length);
        }

        return result;
    }

    public void setValue(byte[] value)
    {
        // our PropertyId goes first, then the raw value follows that...
        byte id = (byte) getPropertyId().getValue();

        // A null value leaves a body of just the id byte.
        if (value == null) {
            m_Body = new byte[1];
            m_Body[0] = id;
        } else {
            m_Body = new byte[1 + value.length];
            m_Body[0] = id;
            System.arraycopy(value, 0, m_Body, 1, value.length);
        }
    }

    public Version getFirmwareVersion()
    {
        Version result;

        // A 3-byte body carries major and minor only, and the two-argument Version constructor
        // sets patch to 0; a 4-byte body carries all three.
        if ((m_Body != null) && (m_Body.length == 3)) {
            byte[] vers = new byte[2];

            System.arraycopy(m_Body, 1, vers, 0, 2);

            result = new Version(vers[0], vers[1]);
        } else if ((m_Body != null) && (m_Body.length == 4)) {
            byte[] vers = new byte[3];

            System.arraycopy(m_Body, 1, vers, 0, 3);

            result = new Version(vers[0], vers[1], vers[2]);
        } else {
            // Any other length, including a null body, reports version 0.0.0.
            result = new Version((byte) 0, (byte) 0, (byte) 0);
        }
        return result;
    }

    public void setFirmwareVersion(Version value)
    {
        // The 4-byte form is always written, so reading it back takes the three-field branch of
        // getFirmwareVersion.
        m_Body = new byte[4];
        m_Body[0] = (byte) PropertyId.FirmwareVersion.getValue();
        m_Body[1] = value.major;
        m_Body[2] = value.minor;
        m_Body[3] = value.patch;
    }

    public UsageModeId getUsageMode()
    {
        // Only an exact 2-byte body decodes; anything else, even a longer body, reports Unknown.
        return ((m_Body != null) && (m_Body.length == 2))
                ? UsageModeId.getUsageModeId(m_Body[1])
                : UsageModeId.Unknown;
    }

    public void setUsageMode(UsageModeId value)
    {
        m_Body = new byte[2];
        m_Body[0] = (byte) PropertyId.UsageMode.getValue();
        m_Body[1] = (byte) value.getValue();
    }

    public String getSerialNumber()
    {
        String result = null;

        // The serial number is every byte after the id decoded as UTF-8, with no length field; a
        // body of just the id returns null.
        if ((m_Body != null) && (m_Body.length > 1)) {
            byte[] serialno = new byte[m_Body.length - 1];
            System.arraycopy(m_Body, 1, serialno, 0, (m_Body.length - 1));

            try {
                result = new String(serialno, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public void setSerialNumber(String value)
    {
        byte[] snBytes = null;
        int requiredLen;

        if (value == null) {
            requiredLen = 1;
            m_Body = new byte[requiredLen];
            m_Body[0] = (byte) PropertyId.SerialNumber.getValue();
        } else {
            try {
                snBytes = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            requiredLen = 1 + snBytes.length;
            m_Body = new byte[requiredLen];
            m_Body[0] = (byte) PropertyId.SerialNumber.getValue();
            System.arraycopy(snBytes, 0, m_Body, 1, snBytes.length);
        }
    }

    public String getCompanyName()
    {
        String result = null;

        // The layout is the id, a two-byte length, then the name bytes; for "ABC" that is 6 bytes
        // with a length of 3.
        if ((m_Body != null) && (m_Body.length >= 3)) {
            byte[] companyname = new byte[m_Body.length - 1];
            byte[] bodylen = new byte[2];

            System.arraycopy(m_Body, 1, bodylen, 0, 2);

            short len;
            len = Converter.ByteArray2Short(bodylen);

            // The name bytes start at offset 3; the buffer has two spare bytes at its end, and
            // only len bytes are decoded below.
            System.arraycopy(m_Body, 3, companyname, 0, m_Body.length - 3);

            // Null is returned unless the stored length exactly matches the number of bytes that
            // follow, so a truncated or padded body is rejected.
            if (((m_Body.length - 3) == len)) {
                try {
                    result = new String(companyname, 0, len, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public void setCompanyName(String value)
    {
        byte[] cnBytes = null;
        int requiredLen;

        if (value == null) {
            requiredLen = 3;
            m_Body = new byte[requiredLen];
            m_Body[0] = (byte) PropertyId.CompanyName.getValue();
            byte[] lenbytes;
            // A null name is written as an explicit zero length, giving a 3-byte body that
            // getCompanyName decodes as an empty string when that field reads back as 0.
            lenbytes = Converter.hton_bytes((short) 0);
            System.arraycopy(lenbytes, 0, m_Body, 1, 2);
        } else {
            try {
                cnBytes = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Two byte length prefix, then the name bytes
            requiredLen = 3 + cnBytes.length;
            m_Body = new byte[requiredLen];
            m_Body[0] = (byte) PropertyId.CompanyName.getValue();
            byte[] lenbytes;
            // The length is the UTF-8 byte count, not the character count, so a character such as
            // "é" adds 2.
            lenbytes = Converter.hton_bytes((short) cnBytes.length);
            System.arraycopy(lenbytes, 0, m_Body, 1, 2);
            System.arraycopy(cnBytes, 0, m_Body, 3, cnBytes.length);
        }
    }

    public String getBuildTag()
    {
        String result = null;

        // The layout matches the serial number: every byte after the id is decoded as UTF-8, and
        // null is returned when only the id is present.
        if ((m_Body != null) && (m_Body.length > 1)) {
            int len = m_Body.length - 1;
            byte[] buildtag = new byte[len];
            System.arraycopy(m_Body, 1, buildtag, 0, len);

            try {
                result = new String(buildtag, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public void setBuildTag(String value)
    {
        byte[] bytes = null;
        int requiredLen;

        // A null tag is written as just the id byte, which getBuildTag reads back as null.
        if (value == null) {
            requiredLen = 1;
            m_Body = new byte[requiredLen];
            m_Body[0] = (byte) PropertyId.BuildTag.getValue();
        } else {
            try {
                bytes = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            requiredLen = 1 + bytes.length;
            m_Body = new byte[requiredLen];
            m_Body[0] = (byte) PropertyId.BuildTag.getValue();
            System.arraycopy(bytes, 0, m_Body, 1, bytes.length);
        }
    }

    // hour, day, month, year (years since 2000)
    public Date getExpiryDate()
    {
        Date d;

        // Exactly 5 bytes are required: the id, then hour, day, month and years since 2000, each
        // read as a signed byte.
        if ((m_Body != null) && (m_Body.length == 5)) {
            int hour = m_Body[1];
            int day = m_Body[2];
            int month = m_Body[3];
            // Adding 2000 gives the full year; the Date constructor below wants the year minus
            // 1900 and a zero-based month, so a month byte of 1 becomes month 0, January.
            int year = m_Body[4] + 2000;

            try {
                d = new Date(year - 1900, month - 1, day, hour, 0, 0);
            }
            catch (Exception e) {
                // clamp the values to their valid ranges
                year = Math.max(Math.min(year, 2099), 2000);
                month = Math.max(Math.min(month, 12), 1); // 01->Jan .. 12->Dec
                hour = Math.max(Math.min(hour, 23), 0); // 00:00..23:00
                int daysinmonth = new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DATE); // 1..31 depending on month and leapyear-ness
                day = Math.max(Math.min(day, daysinmonth), 1);
                d = new Date(year - 1900, month - 1, day, hour, 0, 0);
            }
        } else {
            // A missing or wrong-sized body yields the epoch (time 0) rather than null.
            d = new Date();
            d.setTime(0);
        }

        return d;
    }

    public void setExpiryDate(Date value)
    {
        // convert our local time value to UTC time value
        long utcValue = Date.UTC(value.getYear(), value.getMonth(), value.getDate(),
                value.getHours(), value.getMinutes(), value.getSeconds());

        Date utcDate = new Date();
        utcDate.setTime(utcValue);

        m_Body = new byte[5];
        m_Body[0] = (byte) PropertyId.ExpiryDate.getValue();
        m_Body[1] = (byte) utcDate.getHours();
        m_Body[2] = (byte) utcDate.getDate();
        // The fields are taken as utcDate reports them; the month is stored 1-based, and getYear,
        // counted from 1900, minus 100 gives years since 2000, which is what getExpiryDate adds
        // back.
        m_Body[3] = (byte) (utcDate.getMonth() + 1);
        m_Body[4] = (byte) (utcDate.getYear() - 100);
    }

    public LoginCounts getFailedLoginCount()
    {
        LoginCounts result;

        // An exact 4-byte body holds the manufacturing, admin and operate failure counts in that
        // order; otherwise all three are InvalidLoginCount, so getAllValid reports false.
        if ((m_Body != null) && (m_Body.length == 4)) {
            result = new LoginCounts(m_Body[1], m_Body[2], m_Body[3]);
        } else {
            result = new LoginCounts(LoginCounts.InvalidLoginCount, LoginCounts.InvalidLoginCount, LoginCounts.InvalidLoginCount);
        }

        return result;
    }

    public void setFailedLoginCount(LoginCounts value)
    {
        m_Body = new byte[4];
        m_Body[0] = (byte) PropertyId.FailedLoginCount.getValue();
        m_Body[1] = value.ManufFailures;
        m_Body[2] = value.AdminFailures;
        m_Body[3] = value.OperateFailures;
    }

    public byte getInactivityTimeout()
    {
        // A stored timeout of 0 and a missing value both return 0, so the two cannot be told
        // apart.
        return ((m_Body != null) && (m_Body.length == 2))
                ? m_Body[1]
                : 0;
    }

    public void setInactivityTimeout(byte value)
    {
        m_Body = new byte[2];
        m_Body[0] = (byte) PropertyId.InactivityTimeout.getValue();
        m_Body[1] = value;
    }

    public short getDaysRemaining()
    {
        short days = 0;

        // The two bytes after the id are read as a short through Converter; a null body or a body
        // holding only the id gives 0.
        if ((m_Body != null) && (m_Body.length > 1)) {
            byte[] daysleft_bytes = new byte[2];
            System.arraycopy(m_Body, 1, daysleft_bytes, 0, 2);

            days = Converter.ByteArray2Short(daysleft_bytes);
        }

        return days;
    }

    public void setDaysRemaining(short value)
    {
        m_Body = new byte[5];
        m_Body[0] = (byte) PropertyId.DaysRemaining.getValue();
        byte[] daysbytes = Converter.hton_bytes(value);
        System.arraycopy(daysbytes, 0, m_Body, 1, 4);
    }

    public String getExpiryCode()
    {
        String code = "";

        try {
            // Only a 6-byte body is rendered: its 5 value bytes become hex text through
            // MyApplication.bytesToHex, and any other length gives "".
            if ((m_Body != null) && (m_Body.length == 6)) {
                byte[] body = new byte[m_Body.length - 1];
                System.arraycopy(m_Body, 1, body, 0, (m_Body.length - 1));
                code = MyApplication.bytesToHex(body, true);
            } else {
                code = "";
            }
        } catch (Exception e) {
            // code stays "" by default
        }
        return code;
    }

    public int getPeriodTime()
    {
        int periodtime = 0; // returned value. If there's no "else" branch then 0 will be returned.

        // Only a 5-byte body, the id plus a 4-byte int, is decoded; Converter reads the int
        // starting at offset 1.
        if ((m_Body != null) && (m_Body.length == 5)) {
            periodtime = Converter.IntfromByteArray(m_Body, 1);
        }

        return periodtime;
    }

    public void setPeriodTime(int value)
    {
        m_Body = new byte[5];
        m_Body[0] = (byte) PropertyId.PeriodTime.getValue();
        // ByteBuffer defaults to big-endian, so a value of 1 is written as 00 00 00 01 after the
        // id.
        byte[] valbytes = ByteBuffer.allocate(4).putInt(value).array();
        System.arraycopy(valbytes, 0, m_Body, 1, 4);
    }

    public String getDaysPast()
    {
        String result;

        // Only an exact 3-byte body is rendered: its 2 value bytes come back as hex text, and any
        // other length gives "".
        if ((m_Body != null) && (m_Body.length == 3)) {
            byte[] body = new byte[m_Body.length - 1];
            System.arraycopy(m_Body, 1, body, 0, (m_Body.length - 1));
            result = MyApplication.bytesToHex(body, true);
        } else {
            result = "";
        }
        return result;
    }

    public int getPasswordFlag()
    {
        int flag;

        if ((m_Body != null) && (m_Body.length == 2)) {
            // The byte is sign-extended, so a stored 0x80 returns -128, not 128; a body of any
            // other length returns PasswordFlag.Undefined's value.
            flag = (int) m_Body[1];
        } else {
            flag = PasswordFlag.Undefined.getValue();
        }

        return flag;
    }

    public Float getMoistureOffset()
    {
        Float result;

        if ((m_Body != null) && (m_Body.length == 5)) {
            ByteBuffer moistoffsetbuf;
            // Wrapping at offset 1 sets the position past the id, and getFloat reads the next 4
            // bytes in the buffer's default big-endian order as an IEEE 754 float; other lengths
            // give null.
            moistoffsetbuf = ByteBuffer.wrap(m_Body, 1, (m_Body.length - 1));
            result = moistoffsetbuf.getFloat();
        } else {
            result = null;
        }
        return result;
    }

    public Float getMoistureSlope()
    {
        Float result;

        if ((m_Body != null) && (m_Body.length == 5)) {
            ByteBuffer moistslopebuf;
            // This uses the same 4-byte big-endian float layout as getMoistureOffset.
            moistslopebuf = ByteBuffer.wrap(m_Body, 1, (m_Body.length - 1));
            result = moistslopebuf.getFloat();
        } else {
            result = null;
        }
        return result;
    }

    public Float getMoistureFreeAir()
    {
        Float result;

        if ((m_Body != null) && (m_Body.length == 5)) {
            ByteBuffer moistfreeairbuf;
            // This uses the same 4-byte big-endian float layout as getMoistureOffset.
            moistfreeairbuf = ByteBuffer.wrap(m_Body, 1, (m_Body.length - 1));
            result = moistfreeairbuf.getFloat();
        } else {
            result = null;
        }
        return result;
    }

    public int getSensorMask()
    {
        int flag;

        if ((m_Body != null) && (m_Body.length == 2)) {
            // The byte is sign-extended as in getPasswordFlag; without an exact 2-byte body,
            // SensorMask.All's value is returned.
            flag = (int) m_Body[1];
        } else {
            flag = SensorMask.All.getValue();
        }

        return flag;
    }

    /**
     * A three-part firmware version held as signed bytes; as a non-static inner class, each
     * instance needs an enclosing PropertyMessage.
     */
    public class Version
    {
        public byte major;
        public byte minor;
        public byte patch;

        public Version(byte m, byte n)
        {
            this.major = m;
            this.minor = n;
            this.patch = 0;
        }

        public Version(byte m, byte n, byte p)
        {
            this.major = m;
            this.minor = n;
            this.patch = p;
        }

        public Version(String ver)
        {
            // split takes a regex, so "." has to be escaped
            String[] fields = ver.split("\\.");
            major = 0;
            minor = 0;
            patch = 0;
            // Parsing stops at the first field that is not a number, leaving that field and later
            // ones at 0, so "2.x.5" gives 2.0.0; each value is cast to byte, so 300 becomes 44.
            try {
                if ((fields != null) && (fields.length > 0)) {
                    major = (byte) Integer.parseInt(fields[0]);
                }
                if ((fields != null) && (fields.length > 1)) {
                    minor = (byte) Integer.parseInt(fields[1]);
                }
                if ((fields != null) && (fields.length > 2)) {
                    patch = (byte) Integer.parseInt(fields[2]);
                }
            } catch (Exception ex) {

            }
        }

        public String ToString()
        {
            String minorstring = String.valueOf(minor);
            String majorstring = String.valueOf(major);
            String patchstring = String.valueOf(patch);

            // A one-character minor is zero-padded: major 1, minor 5, patch 2 prints "1.05.2",
            // while minor 12 prints "1.12.2".
            return (minorstring.length() == 1)
                    ? majorstring + ".0" + minorstring + "." + patchstring
                    : majorstring + "." + minorstring + "." + patchstring;
        }

        public boolean Equals(Version rhs)
        {
            // The comparison is field by field; as a separate method, not an override of
            // Object.equals, it is not used by collections or equals() calls.
            return ((major == rhs.major) && (minor == rhs.minor) && (patch == rhs.patch));
        }
    }

    // Failed login counts for the manufacturing, admin and operate passwords
    public class LoginCounts
    {
        /**
         * As a signed byte, -1 has the same bit pattern as unsigned 255.
         */
        public static final byte InvalidLoginCount = -1; // 255 not allowed.

        public byte ManufFailures;
        public byte AdminFailures;
        public byte OperateFailures;

        public LoginCounts (byte manuf, byte admin, byte operate)
        {
            this.ManufFailures = manuf;
            this.AdminFailures = admin;
            this.OperateFailures = operate;
        }

        public boolean getAllValid()
        {
            // The result is true only when none of the three counts equals InvalidLoginCount.
            return ((this.ManufFailures != InvalidLoginCount) && (this.AdminFailures != InvalidLoginCount) && (this.OperateFailures != InvalidLoginCount));
        }

        public String ToString()
        {
            String ManufFailuresString = String.valueOf(this.ManufFailures);
            String AdminFailuresString = String.valueOf(this.AdminFailures);
            String OperateFailuresString = String.valueOf(this.OperateFailures);

            // The counts are printed signed and space-separated, for example "0 2 -1".
            return (ManufFailuresString + " " + AdminFailuresString + " " + OperateFailuresString);
        }
    }
}
