package com.zennorex.active.shield.engine.network;

import com.calveria.log.KLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Detect port scanning as a server.
 */
public class PortScanningDetection implements PortServerResponse {
    private static final String TAG = PortScanningDetection.class.getSimpleName();

    /**
     * Maximum time span, in milliseconds, between the first and the last hit.
     */
    private static final int DETECTION_DURATION = 30000;

    /**
     * Number of hits required for detection.
     */
    private int numberOfHitsRequired;

    /**
     * Hits detected.
     */
    private Hit[] mHits;

    /**
     * Counter of hit detection.
     */
    private int indexCount = 0;

    /**
     * Ports for detection.
     */
    private int[] mPorts;

    /**
     * is scanning stopped.
     */
    boolean portScanningStopped = false;

    /**
     * listener.
     */
    private PortScanningDetectionResponse mPortScanningDetectionResponse;

    /**
     * executor for server ports.
     */
    private ExecutorService mExecutor;

    /**
     * List of port checker runnable objects.
     */
    private ArrayList<PortCheckerServerThread> mPortCheckerRunnable;

    private boolean underScanning = false;
    private long lastDetectedTime = -1;

    /**
     * Constructor.
     *
     * @param ports                          - ports to detect
     * @param numberOfHits                   - number of hits required for detection
     * @param mPortScanningDetectionResponse - listener notified on detection
     */
    public PortScanningDetection(int[] ports, int numberOfHits, PortScanningDetectionResponse mPortScanningDetectionResponse) {
        mPorts = ports;
        numberOfHitsRequired = numberOfHits;

        // One thread per port, so every listener can block in accept at the same time. mHits
        // likewise holds one slot per port.
        mExecutor = Executors.newFixedThreadPool(ports.length);
        mHits = new Hit[ports.length];

        this.mPortScanningDetectionResponse = mPortScanningDetectionResponse;

        mPortCheckerRunnable = new ArrayList<>();
    }

    /**
     * Start detection.
     */
    public synchronized void start() {
        // start can't follow stop on the same instance: after shutdownNow the executor rejects new
        // tasks.
        portScanningStopped = false;
        for (int port : mPorts) {
            PortCheckerServerThread mPortServerChecker = new PortCheckerServerThread(port, this);
            mPortCheckerRunnable.add(mPortServerChecker);
            mExecutor.execute(mPortServerChecker);
        }
    }

    /**
     * Stop detection.
     */
    public synchronized void stop() {
        // Closing each server socket makes its blocked accept throw, so run() logs and ends.
        // shutdownNow alone does not interrupt a blocking ServerSocket.accept.
        portScanningStopped = true;
        for (int i=0;i<mPortCheckerRunnable.size();i++){
            mPortCheckerRunnable.get(i).finish();
        }
        mPortCheckerRunnable.clear();
        mExecutor.shutdownNow();
    }

    /**
     * Records a hit accepted on one of the listened ports.
     *
     * @param address    - port scanning originated from this address.
     * @param originPort - port scanning originated from this port.
     * @param port       - local port that was hit.
     * @param timestamp  - time of the hit.
     */
    @Override
    public synchronized void responseAccepted(InetAddress address, int originPort, int port, long timestamp) {
        KLog.d(TAG, "Response accepted on port -> %d @ %ld" + port, timestamp);
        // numberOfHits must be at most ports.length. indexCount counts up to it before being reset
        // and indexes mHits directly.
        mHits[indexCount] = new Hit(address, originPort, port, timestamp);
        indexCount++;
        check();
        if (indexCount == 0) {
            // check() judged a full round: the next round starts with no hits of this one
            Arrays.fill(mHits, null);
        }

        if (!portScanningStopped) {
            PortCheckerServerThread mPortServerChecker = new PortCheckerServerThread(port, this);
            mPortCheckerRunnable.add(mPortServerChecker);
            mExecutor.execute(mPortServerChecker);
        }
    }

    /**
     * Perform actual detection when "quota" is filled.
     */
    private void check() {
        // Oldest first, with nulls sorted last. This keeps the filled slots at 0..indexCount-1, so
        // the next hit lands in the first empty slot.
        Arrays.sort(mHits, new Comparator<Hit>() {
            @Override
            public int compare(Hit o1, Hit o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 == null) {
                    return 1;
                }
                if (o2 == null) {
                    return -1;
                }
                return Long.compare(o1.mTimestamp, o2.mTimestamp);
            }
        });

        if (indexCount >= numberOfHitsRequired) {
            // Reset whether or not the window test passes; responseAccepted then clears mHits.
            int hitCount = indexCount;
            indexCount = 0;
            // sorted
            if (Math.abs(mHits[hitCount - 1].mTimestamp - mHits[0].mTimestamp) <= DETECTION_DURATION) {
                int[] ports = new int[hitCount];
                long[] timestamps = new long[hitCount];
                boolean differentInfo = false;

                for (int i = 0; i < hitCount; i++) {
                    ports[i] = mHits[i].mPort;
                    timestamps[i] = mHits[i].mTimestamp;

                    if (i > 0) {
                        if (!mHits[i].mHitOriginAddress.equals(mHits[i - 1].mHitOriginAddress)) {
                            differentInfo = true;
                        }
                    }
                }

                // trigger the alarm only if all hits come from the same address
                if (!differentInfo) {
                    // MAC comes from the ARP cache and is all zeros when the sender isn't listed
                    // there.
                    String hardwareAddress = HardwareAddress.getHardwareAddress(mHits[0].mHitOriginAddress.getHostAddress());
                    // underScanning is set only here and is never cleared in this class.
                    // lastDetectedTime tells callers when the latest detection was.
                    underScanning = true;
                    lastDetectedTime = System.currentTimeMillis();
                    // Only the first hit's origin port is reported; ports and timestamps are in
                    // time order.
                    mPortScanningDetectionResponse.result(mHits[0].mHitOriginAddress, hardwareAddress, mHits[0].mHitOriginPort, ports, timestamps);
                }

                return;
            }
        }
    }

    public boolean isUnderScanning() {
        return underScanning;
    }

    public long getLastDetectedTime() {
        return lastDetectedTime;
    }



    /**
     * Runnable that refers to checked port.
     */
    private class PortCheckerServerThread implements Runnable {
        private int mPort;
        private PortServerResponse mServerResponse;
        private ServerSocket mServerPortSocket;

        PortCheckerServerThread(int port, PortServerResponse response) {
            mPort = port;
            mServerResponse = response;
        }

        @Override
        public void run() {
            try {
                // Binds anew on every run. If binding fails, for example because the port is in
                // use, this listener logs the error and ends.
                mServerPortSocket = new ServerSocket(mPort);
                KLog.i(String.format(Locale.US, "listening on %d port ...", mPort));
                // Each listener takes one connection only: the server socket is closed right after
                // the first accept.
                Socket s = mServerPortSocket.accept();
                mServerPortSocket.close();
                s.close();
                mServerResponse.responseAccepted(s.getInetAddress(), s.getPort(), mPort, System.currentTimeMillis());
            } catch (IOException e) {
                KLog.e(e);
            }
        }

        protected void finish() {
            try {
                if (mServerPortSocket != null) {
                    mServerPortSocket.close();
                }
            } catch (IOException e) {
                KLog.e();
            }
        }
    }

    /**
     * Stores details about hit.
     */
    private class Hit {
        private long mTimestamp = 0;
        private InetAddress mHitOriginAddress;
        private int mHitOriginPort;
        private int mPort;

        Hit(InetAddress originAddress, int originPort, int port, long timestamp) {
            mHitOriginAddress = originAddress;
            mHitOriginPort = originPort;
            mPort = port;
            mTimestamp = timestamp;
        }
    }
}
