/*
 * Opens a TCP connection to a given host and port and uses it to send raw byte buffers and to read
 * length-prefixed payloads back. start creates the socket and wraps its streams in buffered
 * streams and then in ReverseDataInput and ReverseDataOutput, so it must run before any read or
 * write. Writes go through m_dataOut and are pushed out by flushing m_outStream. Reads consume a
 * 16-byte header whose second field carries the payload length as text. stop closes the socket and
 * clears the running flag that gates writes.
 */
package com.tech.net;

import android.util.Log;

import com.tech.io.ReverseDataInput;
import com.tech.io.ReverseDataOutput;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class NetClient {
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    private Socket m_socket;
    private OutputStream m_outStream;
    private InputStream m_inStream;
    private DataInput m_dataIn;
    private DataOutput m_dataOut;
    private boolean m_bIsRunning = false;

    public NetClient() {
        m_bIsRunning = false;
    }

    public void start(String strIp, int s32Port) throws IOException {
        Log.d(TAG, "Start ip:" + strIp + ", port:" + s32Port);
        m_socket = new Socket(strIp, s32Port);
        m_socket.setKeepAlive(true);
        // 20*6000 is 120000 ms, so a read that waits longer than 120 seconds fails with a
        // SocketTimeoutException, which readXmlBuffer turns into a null result.
        m_socket.setSoTimeout(20*6000);
        m_inStream = new BufferedInputStream(m_socket.getInputStream());
        m_outStream = new BufferedOutputStream(m_socket.getOutputStream());
        // Every typed read and write goes through these wrappers, so the encoding of multi-byte
        // fields is set by ReverseDataInput and ReverseDataOutput.
        m_dataIn = new ReverseDataInput(new DataInputStream(m_inStream));
        m_dataOut = new ReverseDataOutput(new DataOutputStream(m_outStream));
        m_bIsRunning = true;
    }

    public void stop() {
        if (m_socket != null) {
            try {
                m_socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        m_bIsRunning = false;
    }

    /**
     * Returns false on a null buffer or on any I/O failure. When start has not run or stop has
     * been called, nothing is written and the result is still true. The flush is needed because
     * output is buffered, so without it the bytes could stay in memory.
     */
    public boolean writeBuffer(byte[] byBuffer) {
        if (byBuffer == null) return false;
        if (m_bIsRunning) {
            if (null != m_dataOut) {
                try {
                    m_dataOut.write(byBuffer);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return false;
                }
            }
            if (null != m_outStream) {
                try {
                    m_outStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the payload bytes, or null on any I/O failure, including end of stream, a timeout or
     * a negative length.
     */
    public byte[] readXmlBuffer() {
        byte[] data = null;
        try {
            data = new byte[4];
            // 16-byte header: the payload length is the second 4-byte field
            m_dataIn.readFully(data);
            m_dataIn.readFully(data);
            // ISO-8859-1 maps each byte to exactly one char, so four bytes give four chars. For
            // example, the bytes "0042" parse to 42. Text that is not a number makes parseInt
            // throw NumberFormatException, a runtime exception that reaches the caller.
            String strLen = new String(data, "ISO-8859-1");
            int s32Len = Integer.parseInt(strLen);
            if (s32Len < 0) {
                throw new IOException("Invalid payload length: " + s32Len);
            }
            // The third and fourth header fields are read only to move past them, which completes
            // the 16 bytes.
            m_dataIn.readFully(data);
            m_dataIn.readFully(data);
            // The array is sized to the parsed length, so a length of 0 gives an empty array and
            // the next readFully returns at once.
            data = new byte[s32Len];
            m_dataIn.readFully(data);
        } catch (IOException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }
}
