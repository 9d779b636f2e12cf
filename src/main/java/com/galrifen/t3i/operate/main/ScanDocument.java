/*
 * Keeps the scan records for one sensor in a bounded CircularFifoBuffer, turning each StartSensor
 * message it accepts into a ScanData entry. AddData locks the document to the first sensor it sees
 * when the document was created as Unknown, and it ignores messages from other sensors. For
 * moisture data it overwrites the new record's primary and secondary Y with averages of the newest
 * stored records. Readers use getCount, GetRecord and AsArray, which all read the same buffer.
 */
package com.galrifen.t3i.operate.main;

import com.galrifen.t3i.operate.main.Messages.StartSensor;
import com.galrifen.t3i.operate.main.buffer.CircularFifoBuffer;

import java.io.Serializable;

/**
 * documents are created to store scan data in response to scan commands
 */
public class ScanDocument implements Serializable {

    public int getSensorId() {
        return m_SensorId;
    }

    /**
     * Stored as the sensor's int value, so AddData compares getValue() results rather than enum
     * constants.
     */
    private int m_SensorId;
    private CircularFifoBuffer m_buf;

    public static final int DEFAULT_MAX_RECORDS = 250;
    private static final long serialVersionUID = 1L;

    public ScanDocument() {
        init(TTMessage.SensorId.Unknown, DEFAULT_MAX_RECORDS);
    }

    public ScanDocument(TTMessage.SensorId sensor) {
        init(sensor, DEFAULT_MAX_RECORDS);
    }

    public ScanDocument(TTMessage.SensorId sensor, int size) {
        init(sensor, size);
    }

    private void init(TTMessage.SensorId sensor, int size) {
        this.m_SensorId = sensor.getValue();
        // The size becomes the buffer capacity that getSize later reports; the first two
        // constructors pass DEFAULT_MAX_RECORDS.
        m_buf = new CircularFifoBuffer(size);
    }

    public void Dispose() {
        if (m_buf != null) {
            m_buf = null;
        }
    }

    public ScanData AddData(StartSensor sensorData) {
        ScanData newScanData = null;

        // A document created without a sensor takes the sensor of the first message passed in, and
        // every later message must match that one.
        if (getSensorId() == TTMessage.SensorId.Unknown.getValue()) {
            m_SensorId = sensorData.getSensorMask().getValue();
        }

        if (sensorData.getSensorMask().getValue() == getSensorId()) {
            // A body of one byte or less makes no record, and the method then returns null.
            if(sensorData.m_Body.length > 1) {
                newScanData = new ScanData(sensorData);
                m_buf.add(newScanData);
            }
        }

        if (newScanData != null) {
            switch (sensorData.getSensorMask()) {
                case RadarSensor:
                    break;

                case TemperatureSensor:
                    break;

                case MoistureSensor:
                    // average the most recent records and set them
                    int AverageCount = SensorTraits.AverageMoistureCount;
                    float average = 0;
                    // The window ends at the record just added. With 14 stored records and a count
                    // of 10, start is 4 and indices 4 to 13 are averaged; with 3 records, all 3
                    // are used.
                    int start = Math.max(0, getCount() - AverageCount);
                    int count = Math.min(AverageCount, getCount());
                    for (int i = start; i < start + count; i++) {
                        ScanData scanData = (ScanData) (m_buf.toArray()[i]);
                        average += scanData.getMoistureMagnitude();
                    }
                    // count includes the record added above, so the average covers the new value
                    // as well.
                    average /= count;
                    newScanData.setPrimaryY(average);

                    average = 0;
                    for (int i = start; i < start + count; i++) {
                        ScanData scanData = (ScanData) (m_buf.toArray()[i]);
                        average += scanData.getMoisturePhase();
                    }
                    average /= count;
                    newScanData.setSecondaryY(average);
                    break;
            }
        }
        return newScanData;
    }

    public void Clear() {
        m_buf.clear();
    }

    public int getSize() {
        return m_buf.maxSize();
    }

    public int getCount() {
        return m_buf.size();
    }
    public ScanData GetRecord(int i) {
        return (ScanData) (m_buf.toArray()[i]);
    }

    public ScanData[] AsArray() {
        return (ScanData[]) m_buf.toArray();
    }

}
