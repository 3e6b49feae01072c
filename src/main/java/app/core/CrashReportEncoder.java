package app.core;

import android.app.ActivityManager;

import com.crashlytics.android.core.CodedOutputStream;

import io.fabric.sdk.android.services.common.IdManager;

import java.util.List;
import java.util.Map;

/**
 * Hand-rolled protobuf encoding of a crash report. Each nested message is written as tag, byte
 * length, then body, and the length comes first. So every compute* method must count exactly the
 * fields the matching write path emits, under the same conditions and with the same values.
 */
final class CrashReportEncoder {
    private static final EncodedString ZERO_STRING = EncodedString.fromString("0");
    private static final EncodedString UNITY_STRING = EncodedString.fromString("Unity");

    /**
     * Key is field 1 and value is field 2. Tag 24 is (3 << 3) | 0, so the number goes in field 3
     * as a varint.
     */
    public static void writeKeyValueLong(CodedOutputStream cos, String value, String keyName, long number)
            throws Exception {
        EncodedString keyEncodedString = EncodedString.fromString(keyName);
        EncodedString valueEncodedString = EncodedString.fromString(value);

        cos.ˏ(1, keyEncodedString);
        cos.ˏ(2, valueEncodedString);

        cos.ˊ(24);
        cos.ˎ(number);
    }

    /**
     * Binary-image message under tag 58, which is (7 << 3) | 2. The Unity fields appear only when
     * unityLibraryID is non-null.
     */
    public static void writeBinaryImage(CodedOutputStream cos, String libraryID, String libraryName, String libraryPath,
            String architecture, String buildID, int loadAddress, String unityLibraryID) throws Exception {

        EncodedString libraryIDEncodedString = EncodedString.fromString(libraryID);
        EncodedString libraryNameEncodedString = EncodedString.fromString(libraryName);
        EncodedString libraryPathEncodedString = EncodedString.fromString(libraryPath);
        EncodedString architectureEncodedString = EncodedString.fromString(architecture);
        EncodedString buildIDEncodedString = EncodedString.fromString(buildID);
        EncodedString unityLibraryIDEncodedString = null;
        
        if (unityLibraryID != null) {
            unityLibraryIDEncodedString = EncodedString.fromString(unityLibraryID);
        }

        cos.ˊ(58);
        int size = CodedOutputStream.ॱ(8);
        size += CodedOutputStream.ॱ(libraryIDEncodedString.bytes.length)
                + libraryIDEncodedString.bytes.length;
        size += CodedOutputStream.ॱ(16);
        size += CodedOutputStream.ॱ(libraryPathEncodedString.bytes.length)
                + libraryPathEncodedString.bytes.length;
        size += CodedOutputStream.ॱ(24);
        size += CodedOutputStream.ॱ(architectureEncodedString.bytes.length)
                + architectureEncodedString.bytes.length;

        int subSize = CodedOutputStream.ॱ(8);
        subSize += CodedOutputStream.ॱ(libraryNameEncodedString.bytes.length)
                + libraryNameEncodedString.bytes.length;

        size += CodedOutputStream.ॱ(40);
        size += CodedOutputStream.ॱ(subSize) + subSize;

        size += CodedOutputStream.ॱ(48);
        size += CodedOutputStream.ॱ(buildIDEncodedString.bytes.length)
                + buildIDEncodedString.bytes.length;

        // Both Unity fields are counted and written under one null check, so either both appear or
        // neither does.
        if (unityLibraryIDEncodedString != null) {
            size += CodedOutputStream.ॱ(64);
            size += CodedOutputStream.ॱ(UNITY_STRING.bytes.length) + UNITY_STRING.bytes.length;
            size += CodedOutputStream.ॱ(72);
            size += CodedOutputStream
                    .ॱ(unityLibraryIDEncodedString.bytes.length)
                    + unityLibraryIDEncodedString.bytes.length;
        }

        // a negative int32 is written as a sign-extended ten byte varint
        size += CodedOutputStream.ॱ(80) + (loadAddress >= 0 ? CodedOutputStream.ॱ(loadAddress) : 10);

        cos.ˊ(size);

        cos.ˏ(1, libraryIDEncodedString);
        cos.ˏ(2, libraryPathEncodedString);
        cos.ˏ(3, architectureEncodedString);

        cos.ˊ(42);
        cos.ˊ(CodedOutputStream.ॱ(8)
                + CodedOutputStream.ॱ(libraryNameEncodedString.bytes.length)
                + libraryNameEncodedString.bytes.length);
        cos.ˏ(1, libraryNameEncodedString);

        cos.ˏ(6, buildIDEncodedString);

        if (unityLibraryIDEncodedString != null) {
            cos.ˏ(8, UNITY_STRING);
            cos.ˏ(9, unityLibraryIDEncodedString);
        }

        cos.ˊ(80);
        if (loadAddress >= 0) {
            cos.ˊ(loadAddress);
        } else {
            cos.ˎ(loadAddress);
        }
    }

    /**
     * Key/value/flag message under tag 66, which is (8 << 3) | 2. Field 1 is always the constant
     * 3.
     */
    public static void writeKeyValueFlag(CodedOutputStream cos, String keyName,
            String keyValue, boolean flag) throws Exception {
        EncodedString keyNameEncodedString = EncodedString.fromString(keyName);
        EncodedString keyValueEncodedString = EncodedString.fromString(keyValue);
        cos.ˊ(66);
        int size = CodedOutputStream.ॱ(8) + CodedOutputStream.ॱ(3);
        size += CodedOutputStream.ॱ(16);
        size += CodedOutputStream.ॱ(keyNameEncodedString.bytes.length)
                + keyNameEncodedString.bytes.length;
        size += CodedOutputStream.ॱ(24);
        size += CodedOutputStream.ॱ(keyValueEncodedString.bytes.length)
                + keyValueEncodedString.bytes.length;
        size += CodedOutputStream.ॱ(32);
        // A bool body is always exactly one byte.
        size += 1;
        cos.ˊ(size);

        cos.ˊ(8);
        cos.ˊ(3);

        cos.ˏ(2, keyNameEncodedString);
        cos.ˏ(3, keyValueEncodedString);
        cos.ˊ(32);
        // raw byte write, flushing a full buffer first
        byte flagByte = (byte) (flag ? 1 : 0);
        if (cos.ॱ == 4096) {
            cos.ˏ();
        }
        cos.ˏ[cos.ॱ++] = flagByte;
    }

    /**
     * Device message under tag 74, which is (9 << 3) | 2. Model, manufacturer and modelClass are
     * counted only when non-null, and each null check is repeated on the write side.
     */
    public static void writeDeviceInfo(CodedOutputStream cos, int arch, String model,
            int availableProcessors, long totalRam, long diskSpace, boolean isEmulator,
            Map<IdManager.DeviceIdentifierType, String> ids, int state, String manufacturer,
            String modelClass) throws Exception {
        EncodedString modelEncodedString = null;
        EncodedString modelClassEncodedString = null;
        EncodedString manufacturerEncodedString = null;

        if (model != null) {
            modelEncodedString = EncodedString.fromString(model);
        }
        if (modelClass != null) {
            modelClassEncodedString = EncodedString.fromString(modelClass);
        }
        if (manufacturer != null) {
            manufacturerEncodedString = EncodedString.fromString(manufacturer);
        }

        cos.ˊ(74);

        int size = CodedOutputStream.ॱ(24) + (arch >= 0 ? CodedOutputStream.ॱ(arch) : 10);
        size += modelEncodedString == null ? 0 : CodedOutputStream.ॱ(32)
                + CodedOutputStream.ॱ(modelEncodedString.bytes.length)
                + modelEncodedString.bytes.length;
        size += CodedOutputStream.ॱ(40) + CodedOutputStream.ॱ(availableProcessors);
        size += CodedOutputStream.ˎ(6, totalRam);
        size += CodedOutputStream.ˎ(7, diskSpace);
        size += CodedOutputStream.ॱ(80) + 1;

        // The ids map is walked twice, once to size and once to write. Its contents must not
        // change between the two passes, or the length prefix stops matching the body.
        if (ids != null) {
            for (Map.Entry<IdManager.DeviceIdentifierType, String> entry : ids.entrySet()) {
                IdManager.DeviceIdentifierType keyType = entry.getKey();
                String value = entry.getValue();
                int keyFieldNumber = keyType.protobufIndex;
                int entrySize = CodedOutputStream.ॱ(8)
                        + (keyFieldNumber >= 0 ? CodedOutputStream.ॱ(keyFieldNumber) : 10);
                EncodedString eString = EncodedString.fromString(value);
                entrySize += CodedOutputStream.ॱ(16)
                        + CodedOutputStream.ॱ(eString.bytes.length)
                        + eString.bytes.length;
                // Each identifier is its own length-delimited message under field 11, since 88 is
                // 11 << 3.
                size += CodedOutputStream.ॱ(88)
                        + CodedOutputStream.ॱ(entrySize) + entrySize;
            }
        }
        size += CodedOutputStream.ॱ(96) + CodedOutputStream.ॱ(state);
        size += manufacturerEncodedString == null ? 0
                : CodedOutputStream.ॱ(104)
                        + CodedOutputStream.ॱ(manufacturerEncodedString.bytes.length)
                        + manufacturerEncodedString.bytes.length;
        size += modelClassEncodedString == null ? 0
                : CodedOutputStream.ॱ(112)
                        + CodedOutputStream.ॱ(modelClassEncodedString.bytes.length)
                        + modelClassEncodedString.bytes.length;

        cos.ˊ(size);

        cos.ˊ(24);
        if (arch >= 0) {
            cos.ˊ(arch);
        } else {
            cos.ˎ(arch);
        }

        if (modelEncodedString != null) {
            cos.ˏ(4, modelEncodedString);
        }
        cos.ˊ(40);
        cos.ˊ(availableProcessors);
        cos.ˊ(48);
        cos.ˎ(totalRam);
        cos.ˊ(56);
        cos.ˎ(diskSpace);
        cos.ˊ(80);
        byte emulatorByte = (byte) (isEmulator ? 1 : 0);
        if (cos.ॱ == 4096) {
            cos.ˏ();
        }
        cos.ˏ[cos.ॱ++] = emulatorByte;

        if (ids != null) {
            for (Map.Entry<IdManager.DeviceIdentifierType, String> entry : ids.entrySet()) {
                cos.ˊ(90);
                IdManager.DeviceIdentifierType keyType = entry.getKey();
                String value = entry.getValue();
                int keyFieldNumber = keyType.protobufIndex;
                int entrySize = CodedOutputStream.ॱ(8)
                        + (keyFieldNumber >= 0 ? CodedOutputStream.ॱ(keyFieldNumber) : 10);
                EncodedString eString = EncodedString.fromString(value);
                entrySize += CodedOutputStream.ॱ(16)
                        + CodedOutputStream.ॱ(eString.bytes.length)
                        + eString.bytes.length;
                cos.ˊ(entrySize);

                int fnum = entry.getKey().protobufIndex;

                cos.ˊ(8);
                if (fnum >= 0) {
                    cos.ˊ(fnum);
                } else {
                    cos.ˎ(fnum);
                }
                cos.ˏ(2, EncodedString.fromString(entry.getValue()));
            }
        }

        cos.ˊ(96);
        cos.ˊ(state);
        if (manufacturerEncodedString != null) {
            cos.ˏ(13, manufacturerEncodedString);
        }
        if (modelClassEncodedString != null) {
            cos.ˏ(14, modelClassEncodedString);
        }
    }

    /**
     * A null id is replaced by an empty string, so field 1 is always written. Name and email are
     * left out entirely when null.
     */
    public static void writeUserInfo(CodedOutputStream cos, String id, String name, String email)
            throws Exception {
        String userId = "";
        userId = id != null ? id : userId;

        EncodedString idEncodedString = EncodedString.fromString(userId);

        EncodedString nameEncodedString = null;
        EncodedString emailEncodedString = null;

        if (name != null) {
            nameEncodedString = EncodedString.fromString(name);
        }

        if (email != null) {
            emailEncodedString = EncodedString.fromString(email);
        }

        int size = CodedOutputStream.ॱ(8)
                + CodedOutputStream.ॱ(idEncodedString.bytes.length)
                + idEncodedString.bytes.length;

        if (name != null) {
            size += CodedOutputStream.ॱ(16)
                    + CodedOutputStream.ॱ(nameEncodedString.bytes.length)
                    + nameEncodedString.bytes.length;
        }

        if (email != null) {
            size += CodedOutputStream.ॱ(24)
                    + CodedOutputStream.ॱ(emailEncodedString.bytes.length)
                    + emailEncodedString.bytes.length;
        }

        // Tag 50 is (6 << 3) | 2.
        cos.ˊ(50);
        cos.ˊ(size);

        cos.ˏ(1, idEncodedString);
        
        if (name != null) {
            cos.ˏ(2, nameEncodedString);
        }
        
        if (email != null) {
            cos.ˏ(3, emailEncodedString);
        }
    }
    
    /**
     * Session-event message under tag 82, which is (10 << 3) | 2. Fields 1 (time), 2 (name), 3
     * (event), 5 (device) and 6 (app, only with a developer id) are sized first, then written in
     * that order.
     */
    public static void writeSessionEvent(CodedOutputStream cos, long capturedTime, String sessionEventName, 
                                         TraceEntry crashedThrowable, Thread crashedThread, StackTraceElement[] stackTraceElements,
                                         Thread[] otherThreads, List<StackTraceElement[]> threadStacks,
                                         Map<String, String> attributes, AppIdentifierHolder appIdentifier,
                                         ActivityManager.RunningAppProcessInfo appProcessInfo, int orientation,
                                         String unityVersion, String androidInstallationID, Float batteryLevel,
                                         int batteryVelocity, boolean proximityEnabled, long usedRamBytes, 
                                         long diskUsedBytes) throws Exception {
        int size;

        EncodedString unityVersionEncodedString = EncodedString.fromString(unityVersion);
        // Dashes are stripped before encoding, so "ab-cd" is sent as "abcd". The one encoded value
        // feeds both the size and the write, so the two always agree.
        EncodedString androidIDEncodedString = androidInstallationID != null ?
                EncodedString.fromString(androidInstallationID.replace("-", ""))
                : null;

        // The stored value is read once and cleared at once. Only this event carries it, and a
        // later call sees null unless something stores it again.
        EncodedString developerID = appIdentifier.store.read();
        if (developerID == null) {
            Logger.getLogger();
        }
        appIdentifier.store.clear();

        cos.ˊ(82);

        size = CodedOutputStream.ˎ(1, capturedTime);

        EncodedString sessionEventNameEncodedString = EncodedString.fromString(sessionEventName);
        size += CodedOutputStream.ॱ(16)
                + CodedOutputStream.ॱ(sessionEventNameEncodedString.bytes.length)
                + sessionEventNameEncodedString.bytes.length;

        int eventSize = computeEventSize(crashedThrowable, crashedThread, stackTraceElements,
                otherThreads, threadStacks, unityVersionEncodedString, androidIDEncodedString,
                attributes, appProcessInfo, orientation);
        size += CodedOutputStream.ॱ(24) + CodedOutputStream.ॱ(eventSize) + eventSize;
        
        int deviceSize = computeDeviceSize(batteryLevel, batteryVelocity,
                orientation, usedRamBytes, diskUsedBytes);
        size += CodedOutputStream.ॱ(40) + CodedOutputStream.ॱ(deviceSize) + deviceSize;
        
        if (developerID != null) {
            int appSize = CodedOutputStream.ॱ(8)
                    + CodedOutputStream.ॱ(developerID.bytes.length)
                    + developerID.bytes.length;
            size += CodedOutputStream.ॱ(48)
                    + CodedOutputStream.ॱ(appSize) + appSize;
        }

        cos.ˊ(size);
        cos.ˊ(8);
        cos.ˎ(capturedTime);
        cos.ˏ(2, EncodedString.fromString(sessionEventName));
        
        cos.ˊ(26);
        cos.ˊ(computeEventSize(crashedThrowable, crashedThread, stackTraceElements, otherThreads,
                threadStacks, unityVersionEncodedString, androidIDEncodedString, attributes,
                appProcessInfo, orientation));

        cos.ˊ(10);
        cos.ˊ(computeThreadsSize(crashedThrowable, crashedThread, stackTraceElements, otherThreads,
                threadStacks, unityVersionEncodedString, androidIDEncodedString));

        // The crashed thread is written with importance 4 and every other thread with 0.
        writeThread(cos, crashedThread, stackTraceElements, 4, true);

        int last = 0;
        // otherThreads[i] pairs with threadStacks.get(i). threadStacks needs at least as many
        // entries as otherThreads, or List.get throws.
        for (Thread thread : otherThreads) {
            writeThread(cos, thread, threadStacks.get(last++), 0, false);
        }

        // the exception and at most seven causes, then only the count of the remaining causes
        TraceEntry throwable = crashedThrowable;
        // The top exception is field 2 and each cause is field 6. Each cause lands inside its
        // parent's body because computeExceptionSize counts the whole cause chain. With ten
        // chained exceptions, eight are written and field 7 (tag 56) carries 2.
        int fnum = 2;
        int depth = 1;
        while (true) {
            cos.ˊ((fnum << 3) | 2);
            // depth must advance in step with the recursion in computeExceptionSize. That way the
            // cutoff at 8 falls on the same exception in both passes.
            cos.ˊ(computeExceptionSize(throwable, depth, 8));

            cos.ˏ(1, EncodedString.fromString(throwable.className));
            if (throwable.message != null) {
                cos.ˏ(3, EncodedString.fromString(throwable.message));
            }

            for (StackTraceElement stackFrame : throwable.stackTrace) {
                writeStackFrame(cos, 4, stackFrame, true);
            }

            throwable = throwable.cause;
            if (throwable == null) {
                break;
            }
            if (depth < 8) {
                depth++;
                fnum = 6;
                continue;
            }
            int remainingCauses = 0;
            while (throwable != null) {
                throwable = throwable.cause;
                remainingCauses++;
            }
            cos.ˊ(56);
            cos.ˊ(remainingCauses);
            break;
        }

        // A fixed block under tag 26 holding "0", "0" and 0. Its length is derived the same way as
        // signalSize in computeThreadsSize.
        cos.ˊ(26);
        int signalSize = CodedOutputStream.ॱ(8)
                + CodedOutputStream.ॱ(ZERO_STRING.bytes.length)
                + ZERO_STRING.bytes.length;
        cos.ˊ(signalSize + CodedOutputStream.ॱ(16)
                + CodedOutputStream.ॱ(ZERO_STRING.bytes.length)
                + ZERO_STRING.bytes.length
                + CodedOutputStream.ˎ(3, 0L));
        cos.ˏ(1, ZERO_STRING);
        cos.ˏ(2, ZERO_STRING);
        cos.ˊ(24);
        cos.ˎ(0L);

        // Tag 34 is (4 << 3) | 2. Fields 1 and 2 of this message are always 0.
        cos.ˊ(34);
        cos.ˊ(computeStringPairSize(unityVersionEncodedString, androidIDEncodedString));
        cos.ˊ(8);
        cos.ˎ(0L);
        cos.ˊ(16);
        cos.ˎ(0L);
        cos.ˏ(3, unityVersionEncodedString);
        if (androidIDEncodedString != null) {
            cos.ˏ(4, androidIDEncodedString);
        }

        if (attributes != null && !attributes.isEmpty()) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                cos.ˊ(18);
                String key = entry.getKey();
                String value = entry.getValue();
                EncodedString keyEString = EncodedString.fromString(key);
                int entrySize = CodedOutputStream.ॱ(8)
                        + CodedOutputStream.ॱ(keyEString.bytes.length)
                        + keyEString.bytes.length;
                EncodedString valueEString = EncodedString.fromString(value == null ? "" : value);
                entrySize += CodedOutputStream.ॱ(16)
                        + CodedOutputStream.ॱ(valueEString.bytes.length)
                        + valueEString.bytes.length;

                cos.ˊ(entrySize);
                cos.ˏ(1, EncodedString.fromString(entry.getKey()));
                String myValue = entry.getValue();
                cos.ˏ(2, EncodedString.fromString(myValue == null ? "" : myValue));
            }
        }
        if (appProcessInfo != null) {
            // Any importance other than foreground counts as background.
            boolean isBackground = appProcessInfo.importance
                    != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            cos.ˊ(24);
            byte backgroundByte = (byte) (isBackground ? 1 : 0);
            if (cos.ॱ == 4096) {
                cos.ˏ();
            }
            cos.ˏ[cos.ॱ++] = backgroundByte;
        }

        cos.ˊ(32);
        cos.ˊ(orientation);

        cos.ˊ(42);
        cos.ˊ(computeDeviceSize(batteryLevel, batteryVelocity, orientation,
                usedRamBytes, diskUsedBytes));
        if (batteryLevel != null) {
            float realBatteryLevel = batteryLevel;
            cos.ˊ(13);
            // little-endian fixed32
            int batteryLevelBits = Float.floatToRawIntBits(realBatteryLevel);
            byte byte0 = (byte) (batteryLevelBits);
            if (cos.ॱ == 4096) {
                cos.ˏ();
            }
            cos.ˏ[cos.ॱ++] = byte0;
            byte byte1 = (byte) (batteryLevelBits >> 8);
            if (cos.ॱ == 4096) {
                cos.ˏ();
            }
            cos.ˏ[cos.ॱ++] = byte1;
            byte byte2 = (byte) (batteryLevelBits >> 16);
            if (cos.ॱ == 4096) {
                cos.ˏ();
            }
            cos.ˏ[cos.ॱ++] = byte2;
            byte byte3 = (byte) (batteryLevelBits >>> 24);
            if (cos.ॱ == 4096) {
                cos.ˏ();
            }
            cos.ˏ[cos.ॱ++] = byte3;
        }
        cos.ˊ(16);
        // zigzag encoding of a signed value
        cos.ˊ(batteryVelocity << 1 ^ batteryVelocity >> 31);
        cos.ˊ(24);
        byte proximityByte = (byte) (proximityEnabled ? 1 : 0);
        if (cos.ॱ == 4096) {
            cos.ˏ();
        }
        cos.ˏ[cos.ॱ++] = proximityByte;
        cos.ˊ(32);
        cos.ˊ(orientation);
        cos.ˊ(40);
        cos.ˎ(usedRamBytes);
        cos.ˊ(48);
        cos.ˎ(diskUsedBytes);

        if (developerID != null) {
            cos.ˊ(50);
            cos.ˊ(CodedOutputStream.ॱ(8)
                    + CodedOutputStream.ॱ(developerID.bytes.length)
                    + developerID.bytes.length);
            cos.ˏ(1, developerID);
        }
    }

    /**
     * Writes one frame as field fnum. A native frame puts its clamped line number in field 1; any
     * other frame puts 0 there and its line in field 4, and only when that line is positive.
     */
    private static void writeStackFrame(CodedOutputStream cos, int fnum, StackTraceElement st,
            boolean isCrashedThread) throws Exception {
        cos.ˊ((fnum << 3) | 2);
        cos.ˊ(computeFrameSize(st, isCrashedThread));
        if (st.isNativeMethod()) {
            // Java reports a negative line number for native methods (-2), so this becomes 0.
            long lineNumber = Math.max(st.getLineNumber(), 0);
            cos.ˊ(8);
            cos.ˎ(lineNumber);
        } else {
            cos.ˊ(8);
            cos.ˎ(0L);
        }
        cos.ˏ(2, EncodedString.fromString(st.getClassName() + "." + st.getMethodName()));
        if (st.getFileName() != null) {
            cos.ˏ(3, EncodedString.fromString(st.getFileName()));
        }
        if (!st.isNativeMethod() && st.getLineNumber() > 0) {
            cos.ˎ(4, st.getLineNumber());
        }

        cos.ˎ(5, isCrashedThread ? 4 : 0);

    }

    /**
     * Writes a thread as field 1 of the threads message: name, importance, then each frame as
     * field 3.
     */
    private static void writeThread(CodedOutputStream cos, Thread thread,
            StackTraceElement[] traceElements, int importance, boolean isCrashedThread)
            throws Exception {
        cos.ˊ(10);
        cos.ˊ(computeThreadSize(thread, traceElements, importance, isCrashedThread));
        cos.ˏ(1, EncodedString.fromString(thread.getName()));
        cos.ˊ(16);
        cos.ˊ(importance);

        for (StackTraceElement stackFrame : traceElements) {
            writeStackFrame(cos, 3, stackFrame, isCrashedThread);
        }
    }

    private static int computeStringPairSize(EncodedString unityVersion,
            EncodedString androidInstallationID) {
        int size = CodedOutputStream.ˎ(1, 0L);
        size += CodedOutputStream.ˎ(2, 0L);
        size += CodedOutputStream.ॱ(24)
                + CodedOutputStream.ॱ(unityVersion.bytes.length) + unityVersion.bytes.length;

        if (androidInstallationID != null) {
            size += CodedOutputStream.ॱ(32)
                    + CodedOutputStream.ॱ(androidInstallationID.bytes.length)
                    + androidInstallationID.bytes.length;
        }
        return size;
    }

    /**
     * Counts the event body: the threads message, each attribute entry under field 2, the
     * background flag when process info exists, and orientation.
     */
    private static int computeEventSize(TraceEntry crashedThrowable, Thread crashedThread,
            StackTraceElement[] stackTraceElements, Thread[] otherThreads,
            List<StackTraceElement[]> threadStacks, EncodedString unityVersion,
            EncodedString androidInstallationID, Map<String, String> attributes,
            ActivityManager.RunningAppProcessInfo appProcessInfo, int orientation) {
        int size;

        int threadsSize = computeThreadsSize(crashedThrowable, crashedThread, stackTraceElements,
                otherThreads, threadStacks, unityVersion, androidInstallationID);
        size = CodedOutputStream.ॱ(8) + CodedOutputStream.ॱ(threadsSize) + threadsSize;

        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                int entrySize = 0;
                EncodedString keyEString = EncodedString.fromString(key);
                entrySize += CodedOutputStream.ॱ(8)
                        + CodedOutputStream.ॱ(keyEString.bytes.length)
                        + keyEString.bytes.length;
                EncodedString valueEString = EncodedString.fromString(value == null ? "" : value);
                entrySize += CodedOutputStream.ॱ(16)
                        + CodedOutputStream.ॱ(valueEString.bytes.length)
                        + valueEString.bytes.length;
                size += CodedOutputStream.ॱ(16)
                        + CodedOutputStream.ॱ(entrySize) + entrySize;
            }
        }
        if (appProcessInfo != null) {
            // a bool field takes one byte
            size += CodedOutputStream.ॱ(24) + 1;
        }

        size += CodedOutputStream.ॱ(32) + CodedOutputStream.ॱ(orientation);
        return size;
    }

    /**
     * Counts the crashed thread, the other threads, the exception chain starting at depth 1, the
     * fixed "0" block and the string pair. Each is prefixed by a tag and a length.
     */
    private static int computeThreadsSize(TraceEntry crashedThrowable, Thread crashedThread,
            StackTraceElement[] stackTraceElements, Thread[] otherThreads,
            List<StackTraceElement[]> threadStacks, EncodedString unityVersion,
            EncodedString androidInstallationID) {
        int size;

        int crashedThreadSize = computeThreadSize(crashedThread, stackTraceElements, 4, true);
        size = CodedOutputStream.ॱ(8) + CodedOutputStream.ॱ(crashedThreadSize)
                + crashedThreadSize;

        int index = 0;
        for (Thread thread : otherThreads) {
            int otherThreadSize = computeThreadSize(thread, threadStacks.get(index++), 0, false);
            size += CodedOutputStream.ॱ(8) + CodedOutputStream.ॱ(otherThreadSize)
                    + otherThreadSize;
        }

        int exceptionSize = computeExceptionSize(crashedThrowable, 1, 8);
        size += CodedOutputStream.ॱ(16) + CodedOutputStream.ॱ(exceptionSize) + exceptionSize;

        int signalSize = CodedOutputStream.ॱ(8)
                + CodedOutputStream.ॱ(ZERO_STRING.bytes.length)
                + ZERO_STRING.bytes.length;
        signalSize += CodedOutputStream.ॱ(16)
                + CodedOutputStream.ॱ(ZERO_STRING.bytes.length)
                + ZERO_STRING.bytes.length
                + CodedOutputStream.ˎ(3, 0L);
        size += CodedOutputStream.ॱ(24) + CodedOutputStream.ॱ(signalSize) + signalSize;

        int stringPairSize = computeStringPairSize(unityVersion, androidInstallationID);
        size += CodedOutputStream.ॱ(24) + CodedOutputStream.ॱ(stringPairSize) + stringPairSize;
        return size;
    }

    /**
     * Battery level is a fixed 4 bytes and only counted when non-null. The proximity flag is
     * always 1 byte.
     */
    private static int computeDeviceSize(Float batteryLevel, int batteryVelocity,
            int orientation, long usedRamBytes, long diskUsedBytes) {
        int size = 0;

        if (batteryLevel != null) {
            size += CodedOutputStream.ॱ(8);
            size += 4;
        }
        // Zigzag maps -1 to 1, 1 to 2 and -2 to 3. Small negative values therefore stay short
        // instead of taking ten bytes.
        size += CodedOutputStream.ॱ(16)
                + CodedOutputStream.ॱ(batteryVelocity << 1 ^ batteryVelocity >> 31);
        size += CodedOutputStream.ॱ(24);
        size += 1;
        size += CodedOutputStream.ॱ(32) + CodedOutputStream.ॱ(orientation);
        size += CodedOutputStream.ˎ(5, usedRamBytes);
        size += CodedOutputStream.ˎ(6, diskUsedBytes);
        return size;
    }

    /**
     * Recurses into causes until depth reaches maxDepth. After that it only counts the remaining
     * causes, so with maxDepth 8 at most eight exceptions are encoded in full.
     */
    private static int computeExceptionSize(TraceEntry ex, int depth, int maxDepth) {
        int size = 0;

        EncodedString nameEString = EncodedString.fromString(ex.className);
        size += CodedOutputStream.ॱ(8)
                + CodedOutputStream.ॱ(nameEString.bytes.length)
                + nameEString.bytes.length;

        if (ex.message != null) {
            EncodedString reasonEString = EncodedString.fromString(ex.message);
            size += CodedOutputStream.ॱ(24)
                    + CodedOutputStream.ॱ(reasonEString.bytes.length)
                    + reasonEString.bytes.length;
        }
        for (StackTraceElement stackFrame : ex.stackTrace) {
            boolean isCrashedThread = true;
            int frameSize = computeFrameSize(stackFrame, isCrashedThread);
            size += CodedOutputStream.ॱ(32) + CodedOutputStream.ॱ(frameSize) + frameSize;
        }

        TraceEntry cause = ex.cause;
        if (cause != null) {
            if (depth < maxDepth) {
                int exceptionSize = computeExceptionSize(cause, depth + 1, maxDepth);
                size += CodedOutputStream.ॱ(48)
                        + CodedOutputStream.ॱ(exceptionSize) + exceptionSize;
            } else {
                int remainingCauses = 0;
                while (cause != null) {
                    cause = cause.cause;
                    remainingCauses++;
                }
                size += CodedOutputStream.ॱ(56) + CodedOutputStream.ॱ(remainingCauses);
            }
        }
        return size;
    }

    /**
     * Must mirror writeStackFrame field for field. Native and non-native frames differ in which of
     * fields 1 and 4 carry the line number.
     */
    private static int computeFrameSize(StackTraceElement st, boolean isCrashedThread) {
        int size = 0;
        if (st.isNativeMethod()) {
            size += CodedOutputStream.ˎ(1,
                    (long) Math.max(st.getLineNumber(), 0));
        } else {
            size += CodedOutputStream.ˎ(1, 0L);
        }

        String className = st.getClassName();
        String methodName = st.getMethodName();
        EncodedString methodEString = EncodedString.fromString(className + "." + methodName);
        size += CodedOutputStream.ॱ(16)
                + CodedOutputStream.ॱ(methodEString.bytes.length) + methodEString.bytes.length;
        if (st.getFileName() != null) {
            EncodedString fileEString = EncodedString.fromString(st.getFileName());
            size += CodedOutputStream.ॱ(24)
                    + CodedOutputStream.ॱ(fileEString.bytes.length) + fileEString.bytes.length;
        }
        if (!st.isNativeMethod() && st.getLineNumber() > 0) {
            size += CodedOutputStream.ˎ(4,
                    (long) st.getLineNumber());
        }
        
        int importance = isCrashedThread ? 2 : 0;
        size += CodedOutputStream.ॱ(40) + CodedOutputStream.ॱ(importance);
        
        return size;
    }

    /**
     * Name as field 1, importance as field 2, and each frame as field 3. This is the same layout
     * writeThread emits.
     */
    private static int computeThreadSize(Thread thread, StackTraceElement[] traceElements,
            int importance, boolean isCrashedThread) {
        int size = 0;
        EncodedString threadNameEString = EncodedString.fromString(thread.getName());
        size += CodedOutputStream.ॱ(8)
                + CodedOutputStream.ॱ(threadNameEString.bytes.length)
                + threadNameEString.bytes.length;
        size += CodedOutputStream.ॱ(16) + CodedOutputStream.ॱ(importance);

        for (StackTraceElement stackFrame : traceElements) {
            int frameSize = computeFrameSize(stackFrame, isCrashedThread);
            size += CodedOutputStream.ॱ(24) + CodedOutputStream.ॱ(frameSize) + frameSize;
        }
        return size;
    }
}
