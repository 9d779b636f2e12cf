/*
 * Wraps one StartSensor reading and derives two display values from it, chosen by sensor type.
 * Radar gives vector magnitudes from the radar and accelerometer values, temperature gives the
 * object and ambient temperatures, and moisture gives trapezoid-rule areas over the frequency
 * magnitudes and phases. getPrimaryY and getSecondaryY compute these when first asked and cache
 * them. Custom serialization writes the two values along with the reading so they are kept when
 * saved.
 */
package com.galrifen.t3i.operate.main;

import com.galrifen.t3i.operate.main.Messages.StartSensor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Data of a single sensor reading, with the primary and secondary
 * values derived from it.
 */
public class ScanData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private StartSensor m_SensorData;
	private float m_PrimaryY;
	private float m_SecondaryY;
	
	public ScanData (StartSensor sensorData)
	{
		m_SensorData = sensorData; 
	}

	public ScanData ()
	{
	}

	
	public StartSensor getSensorData() { return m_SensorData; } 	// for persistence of ScanData objects

	public TTMessage.SensorId getSensorMask()
	{
		return getSensorData().getSensorMask();
	}
	
	public float getRadarMagnitude() // primary data to display
	{
		float ri = getSensorData().getRI();
		float rq = getSensorData().getRQ();
		return ((float)Math.sqrt(ri*ri + rq*rq));
	}

	public float getAccelerometerMagnitude() // second set of data for this sensor
	{
		float ax = getSensorData().getAX();
		float ay = getSensorData().getAY();
		float az = getSensorData().getAZ();
		
		float m = ((float)Math.sqrt(ax*ax + ay*ay + az*az));
		// Magnitudes at or below SensorTraits.AccelThreshold are reported as zero.
		if (m <= SensorTraits.AccelThreshold)
			m = 0.0f;
		return m;
	}

	public float getObjectTemperature()
	{
		return getSensorData().getObjectTemperature();
	}
	
	public float getAmbientTemperature()
	{
		return getSensorData().getAmbientTemperature();
	}
	
	public byte[] AsArray()
	{
		return getSensorData().AsArray();
	}

	/**
	 * Returns the absolute value of m[x], or 0 for an index past the end, so callers may step one
	 * place beyond the array.
	 */
	static float Y (int x, float[] m)
	{
		return (x < m.length) ? Math.abs(m[x]) : 0.0f;
	}	

	/**
	 * Area of one trapezoid from x1 to x2, using the average of the heights at the two ends.
	 */
	static float rectangle (int x1, int x2, float[] m)
	{
		float width = x2 - x1;
		float height = (Y(x1, m) + Y(x2, m)) / 2;
		
		return (width * height);
	}
	
	/**
	 * Sums n-1 trapezoids over n sample points spaced dx apart, starting at x1. For example {1, 3,
	 * 5} with dx 1 gives (1+3)/2 + (3+5)/2 = 6. Fewer than two points give 0.
	 */
	static float rectangle_sum (int x1, int dx, int n, float[] m)
	{
		// Sum successive rectangles, x1 to x1 + dx, ... 
		float sum = 0.0f;
		for (int i = 0; i < n-1; i++) {
			int x2 = x1 + dx;
			sum += rectangle(x1, x2, m);
			x1 = x2;
		}
		return sum;
	}

	public float getMoistureMagnitude()
	{
		StartSensor.MoistureFrequency[] mfs = getSensorData().getMoistureFrequencies();
		float[] mags = new float[mfs.length];
		int i = 0;
		for (StartSensor.MoistureFrequency mf : mfs)
		{
			mags[i] = mf.Magnitude;
			i++;
		}
		float value = 0;
		// A single frequency gives zero, since rectangle_sum needs at least two points.
		if (mags != null && mags.length > 0)
			value = rectangle_sum(0, 1, mags.length, mags);
		return value;
	}

	public float getMoisturePhase()
	{
		StartSensor.MoistureFrequency[] mfs = getSensorData().getMoistureFrequencies();
		float[] phss = new float[mfs.length];
		int i = 0;
		for (StartSensor.MoistureFrequency mf : mfs)
		{
			phss[i] = mf.Phase;
			i++;
		}
		float value = 0;
		if (phss != null && phss.length > 0)
			value = rectangle_sum(0, 1, phss.length, phss);
		return value;
	}

	/**
	 * Computes the same trapezoid areas as getMoistureMagnitude and getMoisturePhase, but from
	 * frequencies passed in directly, and returns them as {magnitude, phase}.
	 */
	public static float[] MoistureMagnitudePhase(StartSensor.MoistureFrequency[] mfs)
	{
		float resultmag = 0.0f;
		float resultphs = 0.0f;
		float[] mags = new float[mfs.length];
		float[] phss = new float[mfs.length];
		float[] result = new float[2];
		int i = 0;
		for (StartSensor.MoistureFrequency mf : mfs)
		{
			mags[i] = mf.Magnitude;
			phss[i] = mf.Phase;
			i++;
		}
		if (mags != null && mags.length > 0)
			resultmag = rectangle_sum(0, 1, mags.length, mags);
		if (phss != null && phss.length > 0)
			resultphs = rectangle_sum(0, 1, phss.length, phss);
		
		result[0] = resultmag;
		result[1] = resultphs;
		
		return result;
	}

	public float getPrimaryY()
	{
		// Zero marks a value not yet computed, so a value that really is 0 is recomputed on every
		// call. A sensor type other than the three listed gives 0.
		if (m_PrimaryY == 0.0f)
		{
			m_PrimaryY = 0.0f;
			TTMessage.SensorId sensormask = getSensorMask();
			if (sensormask == TTMessage.SensorId.RadarSensor)
				m_PrimaryY = getRadarMagnitude();
			if (sensormask == TTMessage.SensorId.TemperatureSensor)
				m_PrimaryY = getObjectTemperature();
			if (sensormask == TTMessage.SensorId.MoistureSensor)
				m_PrimaryY = getMoistureMagnitude();
		}
		return m_PrimaryY;
	}
	
	public void setPrimaryY(float value)
	{
		m_PrimaryY = value;
	}

	public float getSecondaryY()
	{
		// Uses the same caching as getPrimaryY, where zero means not yet computed, and the same
		// sensor mask.
		if (m_SecondaryY == 0.0f)
		{
			TTMessage.SensorId sensormask = getSensorMask();
			if (sensormask == TTMessage.SensorId.RadarSensor)
				m_SecondaryY = getAccelerometerMagnitude();
			if (sensormask == TTMessage.SensorId.TemperatureSensor)
				m_SecondaryY = getAmbientTemperature();
			if (sensormask == TTMessage.SensorId.MoistureSensor)
				m_SecondaryY = getMoisturePhase();
		}
		return m_SecondaryY;
	}

	public void setSecondaryY(float value)
	{
		m_SecondaryY = value;
	}
	
	/**
	 * Writes the default fields, then the reading and both Y values, computing the Y values first
	 * if they are still zero; readObject must read them back in this same order.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException
	{
        out.defaultWriteObject();
        out.writeObject(getSensorData());
        out.writeFloat(getPrimaryY());
        out.writeFloat(getSecondaryY());
	}

    /**
     * Reads the reading and both cached values back in the order writeObject wrote them, so the
     * stored Y values are used as they are.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
    {
    	in.defaultReadObject();
    	m_SensorData = (StartSensor)in.readObject();
		setPrimaryY(in.readFloat());
    	setSecondaryY(in.readFloat());
    }
}
