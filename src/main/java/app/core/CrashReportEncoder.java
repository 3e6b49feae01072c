/*
 * Writes crash-report pieces into a protocol-buffer wire stream by hand, placing tags, length
 * prefixes and payloads straight into a CodedOutputStream. Each nested message is written in two
 * passes: a compute*Size helper first totals the bytes its fields will take, that length is
 * written as a varint, and then the fields are written in the same order, so every size helper
 * must match its writer byte for byte. writeSessionEvent drives most helpers, nesting threads, the
 * exception chain, a fixed signal block, a string pair, attributes, device state and app data,
 * while the other public methods each write one self-contained piece. Single bytes and fixed32
 * floats go directly into the stream's buffer, which is flushed when the position reaches 4096.
 */
package app.core;

import android.app.ActivityManager;

import com.crashlytics.android.core.CodedOutputStream;

import io.fabric.sdk.android.services.common.IdManager;

import java.util.List;
import java.util.Map;

/**
 * Tag values below are (field number << 3) | wire type, with 0 for varints, 2 for length-delimited
 * and 5 for fixed32. For example, 58 is field 7 length-delimited and 24 is field 3 varint. Size
 * sums often count a tag through computeRawVarint32Size of a value that differs from the written
 * tag only in the wire-type bits. Both take one byte as long as they stay below 128.
 */
final class CrashReportEncoder {
    /**
     * Used by the signal block as both of its string fields, so computeThreadsSize and
     * writeSessionEvent count and write the same length.
     */
    private static final EncodedString ZERO_STRING = EncodedString.fromString("0");
    /**
     * Written as field 8 of a binary image whenever a unity library ID is given.
     */
    private static final EncodedString UNITY_STRING = EncodedString.fromString("Unity");

    /**
     * Writes three bare fields with no enclosing tag or length: keyName as field 1 (though it is
     * the third parameter), value as field 2, then number as a field 3 varint. A negative number
     * takes ten bytes through writeRawVarint64.
     */
    public static void writeKeyValueLong(CodedOutputStream cos, String value, String keyName, long number)
            throws Exception {
        EncodedString keyEncodedString = EncodedString.fromString(keyName);
        EncodedString valueEncodedString = EncodedString.fromString(value);

        cos.writeBytes(1, keyEncodedString);
        cos.writeBytes(2, valueEncodedString);

        cos.writeRawVarint32(24);
        cos.writeRawVarint64(number);
    }

    /**
     * Writes one field-7 message for a loaded library: ID, path and architecture as fields 1 to 3,
     * a field-5 submessage holding the name, build ID as field 6, the optional "Unity" and
     * unityLibraryID pair as fields 8 and 9, and the load address as field 10. The whole length is
     * summed before any content is written.
     */
    public static void writeBinaryImage(CodedOutputStream cos, String libraryID, String libraryName, String libraryPath,
            String architecture, String buildID, int loadAddress, String unityLibraryID) throws Exception {

        EncodedString libraryIDEncodedString = EncodedString.fromString(libraryID);
        EncodedString libraryNameEncodedString = EncodedString.fromString(libraryName);
        EncodedString libraryPathEncodedString = EncodedString.fromString(libraryPath);
        EncodedString architectureEncodedString = EncodedString.fromString(architecture);
        EncodedString buildIDEncodedString = EncodedString.fromString(buildID);
        // Stays null when no unity ID is given, which both the size pass and the write pass check
        // to leave out fields 8 and 9.
        EncodedString unityLibraryIDEncodedString = null;
        
        if (unityLibraryID != null) {
            unityLibraryIDEncodedString = EncodedString.fromString(unityLibraryID);
        }

        // 58 opens field 7 length-delimited; the size written after it must cover every field
        // written below.
        cos.writeRawVarint32(58);
        int size = CodedOutputStream.computeRawVarint32Size(8);
        size += CodedOutputStream.computeRawVarint32Size(libraryIDEncodedString.bytes.length)
                + libraryIDEncodedString.bytes.length;
        size += CodedOutputStream.computeRawVarint32Size(16);
        size += CodedOutputStream.computeRawVarint32Size(libraryPathEncodedString.bytes.length)
                + libraryPathEncodedString.bytes.length;
        size += CodedOutputStream.computeRawVarint32Size(24);
        size += CodedOutputStream.computeRawVarint32Size(architectureEncodedString.bytes.length)
                + architectureEncodedString.bytes.length;

        // Length of the field-5 submessage, which holds only the library name as its field 1; it
        // must equal the length written before the name below.
        int subSize = CodedOutputStream.computeRawVarint32Size(8);
        subSize += CodedOutputStream.computeRawVarint32Size(libraryNameEncodedString.bytes.length)
                + libraryNameEncodedString.bytes.length;

        size += CodedOutputStream.computeRawVarint32Size(40);
        size += CodedOutputStream.computeRawVarint32Size(subSize) + subSize;

        size += CodedOutputStream.computeRawVarint32Size(48);
        size += CodedOutputStream.computeRawVarint32Size(buildIDEncodedString.bytes.length)
                + buildIDEncodedString.bytes.length;

        // Fields 8 and 9 are counted only together, just as they are written only together.
        if (unityLibraryIDEncodedString != null) {
            size += CodedOutputStream.computeRawVarint32Size(64);
            size += CodedOutputStream.computeRawVarint32Size(UNITY_STRING.bytes.length) + UNITY_STRING.bytes.length;
            size += CodedOutputStream.computeRawVarint32Size(72);
            size += CodedOutputStream
                    .computeRawVarint32Size(unityLibraryIDEncodedString.bytes.length)
                    + unityLibraryIDEncodedString.bytes.length;
        }

        // a negative int32 is written as a sign-extended ten byte varint
        size += CodedOutputStream.computeRawVarint32Size(80) + (loadAddress >= 0 ? CodedOutputStream.computeRawVarint32Size(loadAddress) : 10);

        // Example: with loadAddress 4096 the last field costs 1 tag byte plus 2 varint bytes,
        // while -1 costs 1 plus 10.
        cos.writeRawVarint32(size);

        cos.writeBytes(1, libraryIDEncodedString);
        cos.writeBytes(2, libraryPathEncodedString);
        cos.writeBytes(3, architectureEncodedString);

        // 42 is field 5 length-delimited; the size pass counted it with 40, which has the same
        // one-byte encoding.
        cos.writeRawVarint32(42);
        cos.writeRawVarint32(CodedOutputStream.computeRawVarint32Size(8)
                + CodedOutputStream.computeRawVarint32Size(libraryNameEncodedString.bytes.length)
                + libraryNameEncodedString.bytes.length);
        cos.writeBytes(1, libraryNameEncodedString);

        cos.writeBytes(6, buildIDEncodedString);

        if (unityLibraryIDEncodedString != null) {
            cos.writeBytes(8, UNITY_STRING);
            cos.writeBytes(9, unityLibraryIDEncodedString);
        }

        cos.writeRawVarint32(80);
        // Must agree with the ten-byte choice in the size sum, since writeRawVarint64 sign-extends
        // a negative int so its varint fills ten bytes.
        if (loadAddress >= 0) {
            cos.writeRawVarint32(loadAddress);
        } else {
            cos.writeRawVarint64(loadAddress);
        }
    }

    /**
     * Writes a field-8 message whose field 1 is always the varint 3, whose fields 2 and 3 carry
     * keyName and keyValue, and whose field 4 is the flag as a one-byte bool. Example: a 3-byte
     * key and a 5-byte value give size 2 + 5 + 7 + 2 = 16.
     */
    public static void writeKeyValueFlag(CodedOutputStream cos, String keyName,
            String keyValue, boolean flag) throws Exception {
        EncodedString keyNameEncodedString = EncodedString.fromString(keyName);
        EncodedString keyValueEncodedString = EncodedString.fromString(keyValue);
        cos.writeRawVarint32(66);
        int size = CodedOutputStream.computeRawVarint32Size(8) + CodedOutputStream.computeRawVarint32Size(3);
        size += CodedOutputStream.computeRawVarint32Size(16);
        size += CodedOutputStream.computeRawVarint32Size(keyNameEncodedString.bytes.length)
                + keyNameEncodedString.bytes.length;
        size += CodedOutputStream.computeRawVarint32Size(24);
        size += CodedOutputStream.computeRawVarint32Size(keyValueEncodedString.bytes.length)
                + keyValueEncodedString.bytes.length;
        size += CodedOutputStream.computeRawVarint32Size(32);
        // The bool payload is a single 0 or 1 byte, written by hand below.
        size += 1;
        cos.writeRawVarint32(size);

        cos.writeRawVarint32(8);
        cos.writeRawVarint32(3);

        cos.writeBytes(2, keyNameEncodedString);
        cos.writeBytes(3, keyValueEncodedString);
        cos.writeRawVarint32(32);
        // raw byte write, flushing a full buffer first
        byte flagByte = (byte) (flag ? 1 : 0);
        // 4096 is treated as the buffer's capacity; writing at that position without refreshBuffer
        // would run past the array.
        if (cos.position == 4096) {
            cos.refreshBuffer();
        }
        cos.buffer[cos.position++] = flagByte;
    }

    /**
     * Writes a field-9 device message. Model, manufacturer and modelClass are left out when null.
     * When ids is not null, each map entry becomes one field-11 entry holding the identifier
     * type's protobufIndex as field 1 and the string as field 2. The map is iterated twice, once
     * to size and once to write, so it must yield the same entries in the same order both times.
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

        cos.writeRawVarint32(74);

        // A negative arch counts ten bytes, matching the writeRawVarint64 branch below.
        int size = CodedOutputStream.computeRawVarint32Size(24) + (arch >= 0 ? CodedOutputStream.computeRawVarint32Size(arch) : 10);
        size += modelEncodedString == null ? 0 : CodedOutputStream.computeRawVarint32Size(32)
                + CodedOutputStream.computeRawVarint32Size(modelEncodedString.bytes.length)
                + modelEncodedString.bytes.length;
        size += CodedOutputStream.computeRawVarint32Size(40) + CodedOutputStream.computeRawVarint32Size(availableProcessors);
        // computeUInt64Size includes the one-byte tag for field 6 as well as the 64-bit varint,
        // matching the 48 and writeRawVarint64 pair written later.
        size += CodedOutputStream.computeUInt64Size(6, totalRam);
        size += CodedOutputStream.computeUInt64Size(7, diskSpace);
        // Field 10 emulator flag: one tag byte plus one bool byte.
        size += CodedOutputStream.computeRawVarint32Size(80) + 1;

        if (ids != null) {
            for (Map.Entry<IdManager.DeviceIdentifierType, String> entry : ids.entrySet()) {
                IdManager.DeviceIdentifierType keyType = entry.getKey();
                String value = entry.getValue();
                int keyFieldNumber = keyType.protobufIndex;
                int entrySize = CodedOutputStream.computeRawVarint32Size(8)
                        + (keyFieldNumber >= 0 ? CodedOutputStream.computeRawVarint32Size(keyFieldNumber) : 10);
                EncodedString eString = EncodedString.fromString(value);
                entrySize += CodedOutputStream.computeRawVarint32Size(16)
                        + CodedOutputStream.computeRawVarint32Size(eString.bytes.length)
                        + eString.bytes.length;
                // 88 stands for the one-byte tag 90 (field 11, length-delimited) written in the
                // second loop.
                size += CodedOutputStream.computeRawVarint32Size(88)
                        + CodedOutputStream.computeRawVarint32Size(entrySize) + entrySize;
            }
        }
        size += CodedOutputStream.computeRawVarint32Size(96) + CodedOutputStream.computeRawVarint32Size(state);
        size += manufacturerEncodedString == null ? 0
                : CodedOutputStream.computeRawVarint32Size(104)
                        + CodedOutputStream.computeRawVarint32Size(manufacturerEncodedString.bytes.length)
                        + manufacturerEncodedString.bytes.length;
        size += modelClassEncodedString == null ? 0
                : CodedOutputStream.computeRawVarint32Size(112)
                        + CodedOutputStream.computeRawVarint32Size(modelClassEncodedString.bytes.length)
                        + modelClassEncodedString.bytes.length;

        cos.writeRawVarint32(size);

        cos.writeRawVarint32(24);
        if (arch >= 0) {
            cos.writeRawVarint32(arch);
        } else {
            cos.writeRawVarint64(arch);
        }

        if (modelEncodedString != null) {
            cos.writeBytes(4, modelEncodedString);
        }
        cos.writeRawVarint32(40);
        cos.writeRawVarint32(availableProcessors);
        cos.writeRawVarint32(48);
        cos.writeRawVarint64(totalRam);
        cos.writeRawVarint32(56);
        cos.writeRawVarint64(diskSpace);
        cos.writeRawVarint32(80);
        byte emulatorByte = (byte) (isEmulator ? 1 : 0);
        // Same buffer-full check as in writeKeyValueFlag before placing the raw emulator byte.
        if (cos.position == 4096) {
            cos.refreshBuffer();
        }
        cos.buffer[cos.position++] = emulatorByte;

        if (ids != null) {
            for (Map.Entry<IdManager.DeviceIdentifierType, String> entry : ids.entrySet()) {
                cos.writeRawVarint32(90);
                IdManager.DeviceIdentifierType keyType = entry.getKey();
                String value = entry.getValue();
                int keyFieldNumber = keyType.protobufIndex;
                int entrySize = CodedOutputStream.computeRawVarint32Size(8)
                        + (keyFieldNumber >= 0 ? CodedOutputStream.computeRawVarint32Size(keyFieldNumber) : 10);
                EncodedString eString = EncodedString.fromString(value);
                entrySize += CodedOutputStream.computeRawVarint32Size(16)
                        + CodedOutputStream.computeRawVarint32Size(eString.bytes.length)
                        + eString.bytes.length;
                // Recomputed per entry exactly as in the size pass, so the written length matches
                // what that entry added to size.
                cos.writeRawVarint32(entrySize);

                int fnum = entry.getKey().protobufIndex;

                cos.writeRawVarint32(8);
                if (fnum >= 0) {
                    cos.writeRawVarint32(fnum);
                } else {
                    cos.writeRawVarint64(fnum);
                }
                // Encodes the value again instead of reusing eString, which relies on fromString
                // giving the same bytes for the same string so that the length just written stays
                // right.
                cos.writeBytes(2, EncodedString.fromString(entry.getValue()));
            }
        }

        cos.writeRawVarint32(96);
        // Field 12 state and the optional fields 13 and 14 close the message in the order the size
        // pass counted them.
        cos.writeRawVarint32(state);
        if (manufacturerEncodedString != null) {
            cos.writeBytes(13, manufacturerEncodedString);
        }
        if (modelClassEncodedString != null) {
            cos.writeBytes(14, modelClassEncodedString);
        }
    }

    /**
     * Writes a field-6 user message. A null id becomes an empty string, so field 1 is always
     * present, while name and email appear as fields 2 and 3 only when not null. Example: an id
     * "u1" encoding to 2 bytes with no name or email gives size 1 + 1 + 2 = 4 and the bytes 50, 4,
     * 10, 2 followed by the id.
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

        int size = CodedOutputStream.computeRawVarint32Size(8)
                + CodedOutputStream.computeRawVarint32Size(idEncodedString.bytes.length)
                + idEncodedString.bytes.length;

        if (name != null) {
            size += CodedOutputStream.computeRawVarint32Size(16)
                    + CodedOutputStream.computeRawVarint32Size(nameEncodedString.bytes.length)
                    + nameEncodedString.bytes.length;
        }

        if (email != null) {
            size += CodedOutputStream.computeRawVarint32Size(24)
                    + CodedOutputStream.computeRawVarint32Size(emailEncodedString.bytes.length)
                    + emailEncodedString.bytes.length;
        }

        cos.writeRawVarint32(50);
        cos.writeRawVarint32(size);

        cos.writeBytes(1, idEncodedString);
        
        if (name != null) {
            cos.writeBytes(2, nameEncodedString);
        }
        
        if (email != null) {
            cos.writeBytes(3, emailEncodedString);
        }
    }
    
    /**
     * Writes a field-10 session event: capture time, event name, an event submessage (threads,
     * exception chain, signal, string pair, attributes, background flag, orientation), a device
     * submessage and, when a developer ID is stored, an app submessage. Every nested length comes
     * from compute*Size helpers called with the same arguments as the writes. The inputs,
     * including thread names and map order, must therefore not change during the call.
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
        // Dashes are stripped before encoding, so an ID such as "ab-cd" is written as "abcd"; null
        // leaves field 4 of the string pair out.
        EncodedString androidIDEncodedString = androidInstallationID != null ?
                EncodedString.fromString(androidInstallationID.replace("-", ""))
                : null;

        // The stored ID is read once and the store is cleared right after, so the value is
        // captured here and the store is left empty for later calls.
        EncodedString developerID = appIdentifier.store.read();
        if (developerID == null) {
            Logger.getLogger();
        }
        appIdentifier.store.clear();

        // 82 is field 10 length-delimited; the total below covers fields 1, 2, 3, 5 and the
        // optional 6.
        cos.writeRawVarint32(82);

        // Field 1 capture time, counted with its tag as a 64-bit varint.
        size = CodedOutputStream.computeUInt64Size(1, capturedTime);

        EncodedString sessionEventNameEncodedString = EncodedString.fromString(sessionEventName);
        size += CodedOutputStream.computeRawVarint32Size(16)
                + CodedOutputStream.computeRawVarint32Size(sessionEventNameEncodedString.bytes.length)
                + sessionEventNameEncodedString.bytes.length;

        // Computed once for the outer total; the same value is computed again when its own length
        // prefix is written after tag 26.
        int eventSize = computeEventSize(crashedThrowable, crashedThread, stackTraceElements,
                otherThreads, threadStacks, unityVersionEncodedString, androidIDEncodedString,
                attributes, appProcessInfo, orientation);
        size += CodedOutputStream.computeRawVarint32Size(24) + CodedOutputStream.computeRawVarint32Size(eventSize) + eventSize;
        
        int deviceSize = computeDeviceSize(batteryLevel, batteryVelocity,
                orientation, usedRamBytes, diskUsedBytes);
        size += CodedOutputStream.computeRawVarint32Size(40) + CodedOutputStream.computeRawVarint32Size(deviceSize) + deviceSize;
        
        if (developerID != null) {
            int appSize = CodedOutputStream.computeRawVarint32Size(8)
                    + CodedOutputStream.computeRawVarint32Size(developerID.bytes.length)
                    + developerID.bytes.length;
            size += CodedOutputStream.computeRawVarint32Size(48)
                    + CodedOutputStream.computeRawVarint32Size(appSize) + appSize;
        }

        cos.writeRawVarint32(size);
        cos.writeRawVarint32(8);
        cos.writeRawVarint64(capturedTime);
        cos.writeBytes(2, EncodedString.fromString(sessionEventName));
        
        // 26 is field 3 length-delimited: the event submessage.
        cos.writeRawVarint32(26);
        cos.writeRawVarint32(computeEventSize(crashedThrowable, crashedThread, stackTraceElements, otherThreads,
                threadStacks, unityVersionEncodedString, androidIDEncodedString, attributes,
                appProcessInfo, orientation));

        // Field 1 of the event wraps the threads, exception, signal and string-pair fields, so its
        // length from computeThreadsSize covers everything written up to the attributes.
        cos.writeRawVarint32(10);
        cos.writeRawVarint32(computeThreadsSize(crashedThrowable, crashedThread, stackTraceElements, otherThreads,
                threadStacks, unityVersionEncodedString, androidIDEncodedString));

        // The crashed thread comes first with importance 4, and its frames are marked as crashed.
        writeThread(cos, crashedThread, stackTraceElements, 4, true);

        int last = 0;
        // otherThreads and threadStacks are walked in parallel: the stack at index i belongs to
        // thread i, so threadStacks needs at least otherThreads.length entries.
        for (Thread thread : otherThreads) {
            writeThread(cos, thread, threadStacks.get(last++), 0, false);
        }

        // the exception and at most seven causes, then only the count of the remaining causes
        TraceEntry throwable = crashedThrowable;
        // Starts at field 2 of the threads wrapper, and each cause is then written as field 6.
        // Each written length comes from computeExceptionSize, which includes the nested causes. A
        // cause written after its parent's frames therefore falls inside the parent's length, so
        // this flat loop produces nested messages.
        int fnum = 2;
        int depth = 1;
        while (true) {
            // Example: fnum 2 gives tag 18, and fnum 6 gives tag 50.
            cos.writeRawVarint32((fnum << 3) | 2);
            cos.writeRawVarint32(computeExceptionSize(throwable, depth, 8));

            cos.writeBytes(1, EncodedString.fromString(throwable.className));
            if (throwable.message != null) {
                cos.writeBytes(3, EncodedString.fromString(throwable.message));
            }

            for (StackTraceElement stackFrame : throwable.stackTrace) {
                writeStackFrame(cos, 4, stackFrame, true);
            }

            throwable = throwable.cause;
            if (throwable == null) {
                break;
            }
            // Depths 1 to 8 are written in full; at depth 8 with a cause still left, control falls
            // through to the count, matching computeExceptionSize's cutoff at maxDepth 8. Example:
            // a chain of 10 exceptions writes 8 of them, then field 7 with the value 2.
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
            cos.writeRawVarint32(56);
            cos.writeRawVarint32(remainingCauses);
            break;
        }

        // Field 3 of the threads wrapper: a fixed signal block of two "0" strings and a zero
        // varint as its field 3, sized the same way in computeThreadsSize.
        cos.writeRawVarint32(26);
        int signalSize = CodedOutputStream.computeRawVarint32Size(8)
                + CodedOutputStream.computeRawVarint32Size(ZERO_STRING.bytes.length)
                + ZERO_STRING.bytes.length;
        cos.writeRawVarint32(signalSize + CodedOutputStream.computeRawVarint32Size(16)
                + CodedOutputStream.computeRawVarint32Size(ZERO_STRING.bytes.length)
                + ZERO_STRING.bytes.length
                + CodedOutputStream.computeUInt64Size(3, 0L));
        cos.writeBytes(1, ZERO_STRING);
        cos.writeBytes(2, ZERO_STRING);
        cos.writeRawVarint32(24);
        cos.writeRawVarint64(0L);

        // Field 4 of the threads wrapper: two zero varints, the unity version and the optional
        // stripped installation ID, sized by computeStringPairSize.
        cos.writeRawVarint32(34);
        cos.writeRawVarint32(computeStringPairSize(unityVersionEncodedString, androidIDEncodedString));
        cos.writeRawVarint32(8);
        cos.writeRawVarint64(0L);
        cos.writeRawVarint32(16);
        cos.writeRawVarint64(0L);
        cos.writeBytes(3, unityVersionEncodedString);
        if (androidIDEncodedString != null) {
            cos.writeBytes(4, androidIDEncodedString);
        }

        // Each attribute is field 2 of the event, with the key as field 1 and the value as field
        // 2; a null value is written as an empty string, as computeEventSize counts it.
        if (attributes != null && !attributes.isEmpty()) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                cos.writeRawVarint32(18);
                String key = entry.getKey();
                String value = entry.getValue();
                EncodedString keyEString = EncodedString.fromString(key);
                int entrySize = CodedOutputStream.computeRawVarint32Size(8)
                        + CodedOutputStream.computeRawVarint32Size(keyEString.bytes.length)
                        + keyEString.bytes.length;
                EncodedString valueEString = EncodedString.fromString(value == null ? "" : value);
                entrySize += CodedOutputStream.computeRawVarint32Size(16)
                        + CodedOutputStream.computeRawVarint32Size(valueEString.bytes.length)
                        + valueEString.bytes.length;

                cos.writeRawVarint32(entrySize);
                cos.writeBytes(1, EncodedString.fromString(entry.getKey()));
                String myValue = entry.getValue();
                cos.writeBytes(2, EncodedString.fromString(myValue == null ? "" : myValue));
            }
        }
        if (appProcessInfo != null) {
            // Any importance other than IMPORTANCE_FOREGROUND counts as background; it is written
            // as a field-3 bool of one byte, as computeEventSize assumes.
            boolean isBackground = appProcessInfo.importance
                    != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            cos.writeRawVarint32(24);
            byte backgroundByte = (byte) (isBackground ? 1 : 0);
            if (cos.position == 4096) {
                cos.refreshBuffer();
            }
            cos.buffer[cos.position++] = backgroundByte;
        }

        cos.writeRawVarint32(32);
        cos.writeRawVarint32(orientation);

        // Field 5 of the session: the device submessage, its length computed again from the same
        // values.
        cos.writeRawVarint32(42);
        cos.writeRawVarint32(computeDeviceSize(batteryLevel, batteryVelocity, orientation,
                usedRamBytes, diskUsedBytes));
        if (batteryLevel != null) {
            float realBatteryLevel = batteryLevel;
            // 13 is field 1 with wire type 5, a fixed32 holding the float's raw bits.
            cos.writeRawVarint32(13);
            // little-endian fixed32
            int batteryLevelBits = Float.floatToRawIntBits(realBatteryLevel);
            byte byte0 = (byte) (batteryLevelBits);
            if (cos.position == 4096) {
                cos.refreshBuffer();
            }
            cos.buffer[cos.position++] = byte0;
            byte byte1 = (byte) (batteryLevelBits >> 8);
            if (cos.position == 4096) {
                cos.refreshBuffer();
            }
            cos.buffer[cos.position++] = byte1;
            byte byte2 = (byte) (batteryLevelBits >> 16);
            if (cos.position == 4096) {
                cos.refreshBuffer();
            }
            cos.buffer[cos.position++] = byte2;
            // The top byte uses an unsigned shift, but the cast to byte keeps only the low eight
            // bits either way.
            byte byte3 = (byte) (batteryLevelBits >>> 24);
            if (cos.position == 4096) {
                cos.refreshBuffer();
            }
            cos.buffer[cos.position++] = byte3;
        }
        // Field 2 velocity; for example, -1 becomes 1, 1 becomes 2 and -3 becomes 5, so small
        // negatives stay one byte.
        cos.writeRawVarint32(16);
        // zigzag encoding of a signed value
        cos.writeRawVarint32(batteryVelocity << 1 ^ batteryVelocity >> 31);
        cos.writeRawVarint32(24);
        byte proximityByte = (byte) (proximityEnabled ? 1 : 0);
        if (cos.position == 4096) {
            cos.refreshBuffer();
        }
        cos.buffer[cos.position++] = proximityByte;
        // Orientation is written again here as field 4 of the device message, separate from field
        // 4 of the event.
        cos.writeRawVarint32(32);
        cos.writeRawVarint32(orientation);
        cos.writeRawVarint32(40);
        cos.writeRawVarint64(usedRamBytes);
        cos.writeRawVarint32(48);
        cos.writeRawVarint64(diskUsedBytes);

        // Field 6 app submessage, holding only the developer ID as its field 1.
        if (developerID != null) {
            cos.writeRawVarint32(50);
            cos.writeRawVarint32(CodedOutputStream.computeRawVarint32Size(8)
                    + CodedOutputStream.computeRawVarint32Size(developerID.bytes.length)
                    + developerID.bytes.length);
            cos.writeBytes(1, developerID);
        }
    }

    /**
     * Writes one frame as field fnum (3 inside a thread, 4 inside an exception). Field 1 is the
     * line number clamped at 0 for native methods and 0 otherwise, field 2 is "class.method",
     * field 3 is the file name when known, field 4 is the line when positive for non-native
     * frames, and field 5 is an importance of 4 for crashed-thread frames and 0 otherwise.
     */
    private static void writeStackFrame(CodedOutputStream cos, int fnum, StackTraceElement st,
            boolean isCrashedThread) throws Exception {
        cos.writeRawVarint32((fnum << 3) | 2);
        cos.writeRawVarint32(computeFrameSize(st, isCrashedThread));
        if (st.isNativeMethod()) {
            long lineNumber = Math.max(st.getLineNumber(), 0);
            cos.writeRawVarint32(8);
            cos.writeRawVarint64(lineNumber);
        } else {
            cos.writeRawVarint32(8);
            cos.writeRawVarint64(0L);
        }
        // Example: class com.x.Foo and method bar give "com.x.Foo.bar".
        cos.writeBytes(2, EncodedString.fromString(st.getClassName() + "." + st.getMethodName()));
        if (st.getFileName() != null) {
            cos.writeBytes(3, EncodedString.fromString(st.getFileName()));
        }
        if (!st.isNativeMethod() && st.getLineNumber() > 0) {
            cos.writeUInt32(4, st.getLineNumber());
        }

        // computeFrameSize counts this as the varint size of 2 rather than 4; both take one byte,
        // so the frame length stays the same.
        cos.writeUInt32(5, isCrashedThread ? 4 : 0);

    }

    /**
     * Writes one thread as field 1 of the threads wrapper: name as field 1, importance as field 2,
     * then each frame as field 3, all after a length from computeThreadSize.
     */
    private static void writeThread(CodedOutputStream cos, Thread thread,
            StackTraceElement[] traceElements, int importance, boolean isCrashedThread)
            throws Exception {
        cos.writeRawVarint32(10);
        cos.writeRawVarint32(computeThreadSize(thread, traceElements, importance, isCrashedThread));
        cos.writeBytes(1, EncodedString.fromString(thread.getName()));
        cos.writeRawVarint32(16);
        cos.writeRawVarint32(importance);

        for (StackTraceElement stackFrame : traceElements) {
            writeStackFrame(cos, 3, stackFrame, isCrashedThread);
        }
    }

    /**
     * Size of the string-pair message: two zero varints of two bytes each, the unity version, and
     * the installation ID only when not null.
     */
    private static int computeStringPairSize(EncodedString unityVersion,
            EncodedString androidInstallationID) {
        int size = CodedOutputStream.computeUInt64Size(1, 0L);
        size += CodedOutputStream.computeUInt64Size(2, 0L);
        size += CodedOutputStream.computeRawVarint32Size(24)
                + CodedOutputStream.computeRawVarint32Size(unityVersion.bytes.length) + unityVersion.bytes.length;

        if (androidInstallationID != null) {
            size += CodedOutputStream.computeRawVarint32Size(32)
                    + CodedOutputStream.computeRawVarint32Size(androidInstallationID.bytes.length)
                    + androidInstallationID.bytes.length;
        }
        return size;
    }

    /**
     * Size of the event submessage body: the threads wrapper with its prefix, one field-2 entry
     * per attribute (null values counted as empty strings), an optional one-byte background flag,
     * and orientation. It must match what writeSessionEvent writes between tag 26 and the device
     * field.
     */
    private static int computeEventSize(TraceEntry crashedThrowable, Thread crashedThread,
            StackTraceElement[] stackTraceElements, Thread[] otherThreads,
            List<StackTraceElement[]> threadStacks, EncodedString unityVersion,
            EncodedString androidInstallationID, Map<String, String> attributes,
            ActivityManager.RunningAppProcessInfo appProcessInfo, int orientation) {
        int size;

        int threadsSize = computeThreadsSize(crashedThrowable, crashedThread, stackTraceElements,
                otherThreads, threadStacks, unityVersion, androidInstallationID);
        size = CodedOutputStream.computeRawVarint32Size(8) + CodedOutputStream.computeRawVarint32Size(threadsSize) + threadsSize;

        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                int entrySize = 0;
                EncodedString keyEString = EncodedString.fromString(key);
                entrySize += CodedOutputStream.computeRawVarint32Size(8)
                        + CodedOutputStream.computeRawVarint32Size(keyEString.bytes.length)
                        + keyEString.bytes.length;
                EncodedString valueEString = EncodedString.fromString(value == null ? "" : value);
                entrySize += CodedOutputStream.computeRawVarint32Size(16)
                        + CodedOutputStream.computeRawVarint32Size(valueEString.bytes.length)
                        + valueEString.bytes.length;
                size += CodedOutputStream.computeRawVarint32Size(16)
                        + CodedOutputStream.computeRawVarint32Size(entrySize) + entrySize;
            }
        }
        if (appProcessInfo != null) {
            // a bool field takes one byte
            size += CodedOutputStream.computeRawVarint32Size(24) + 1;
        }

        size += CodedOutputStream.computeRawVarint32Size(32) + CodedOutputStream.computeRawVarint32Size(orientation);
        return size;
    }

    /**
     * Size of the threads wrapper: the crashed thread and each other thread as field-1 entries,
     * the exception chain from depth 1 with limit 8, the fixed signal block and the string pair.
     * The 24 used for the last two tags stands for 26 and 34, all one-byte tags.
     */
    private static int computeThreadsSize(TraceEntry crashedThrowable, Thread crashedThread,
            StackTraceElement[] stackTraceElements, Thread[] otherThreads,
            List<StackTraceElement[]> threadStacks, EncodedString unityVersion,
            EncodedString androidInstallationID) {
        int size;

        int crashedThreadSize = computeThreadSize(crashedThread, stackTraceElements, 4, true);
        size = CodedOutputStream.computeRawVarint32Size(8) + CodedOutputStream.computeRawVarint32Size(crashedThreadSize)
                + crashedThreadSize;

        int index = 0;
        for (Thread thread : otherThreads) {
            int otherThreadSize = computeThreadSize(thread, threadStacks.get(index++), 0, false);
            size += CodedOutputStream.computeRawVarint32Size(8) + CodedOutputStream.computeRawVarint32Size(otherThreadSize)
                    + otherThreadSize;
        }

        int exceptionSize = computeExceptionSize(crashedThrowable, 1, 8);
        size += CodedOutputStream.computeRawVarint32Size(16) + CodedOutputStream.computeRawVarint32Size(exceptionSize) + exceptionSize;

        int signalSize = CodedOutputStream.computeRawVarint32Size(8)
                + CodedOutputStream.computeRawVarint32Size(ZERO_STRING.bytes.length)
                + ZERO_STRING.bytes.length;
        signalSize += CodedOutputStream.computeRawVarint32Size(16)
                + CodedOutputStream.computeRawVarint32Size(ZERO_STRING.bytes.length)
                + ZERO_STRING.bytes.length
                + CodedOutputStream.computeUInt64Size(3, 0L);
        size += CodedOutputStream.computeRawVarint32Size(24) + CodedOutputStream.computeRawVarint32Size(signalSize) + signalSize;

        int stringPairSize = computeStringPairSize(unityVersion, androidInstallationID);
        size += CodedOutputStream.computeRawVarint32Size(24) + CodedOutputStream.computeRawVarint32Size(stringPairSize) + stringPairSize;
        return size;
    }

    /**
     * Size of the device submessage: an optional 5-byte battery field, zigzag velocity, a one-byte
     * proximity bool, orientation, and two 64-bit varints with their tags. Example: null battery,
     * velocity 0, orientation 1 and both longs 0 give 2 + 2 + 2 + 2 + 2 = 10.
     */
    private static int computeDeviceSize(Float batteryLevel, int batteryVelocity,
            int orientation, long usedRamBytes, long diskUsedBytes) {
        int size = 0;

        if (batteryLevel != null) {
            size += CodedOutputStream.computeRawVarint32Size(8);
            size += 4;
        }
        size += CodedOutputStream.computeRawVarint32Size(16)
                + CodedOutputStream.computeRawVarint32Size(batteryVelocity << 1 ^ batteryVelocity >> 31);
        size += CodedOutputStream.computeRawVarint32Size(24);
        size += 1;
        size += CodedOutputStream.computeRawVarint32Size(32) + CodedOutputStream.computeRawVarint32Size(orientation);
        size += CodedOutputStream.computeUInt64Size(5, usedRamBytes);
        size += CodedOutputStream.computeUInt64Size(6, diskUsedBytes);
        return size;
    }

    /**
     * Size of one exception message and, recursively, its causes: class name as field 1, optional
     * message as field 3, and each frame as field 4. Then comes either the nested cause as field 6
     * while depth < maxDepth or, at maxDepth, field 7 holding the count of causes left. Frames are
     * always sized as crashed-thread frames, matching writeSessionEvent.
     */
    private static int computeExceptionSize(TraceEntry ex, int depth, int maxDepth) {
        int size = 0;

        EncodedString nameEString = EncodedString.fromString(ex.className);
        size += CodedOutputStream.computeRawVarint32Size(8)
                + CodedOutputStream.computeRawVarint32Size(nameEString.bytes.length)
                + nameEString.bytes.length;

        if (ex.message != null) {
            EncodedString reasonEString = EncodedString.fromString(ex.message);
            size += CodedOutputStream.computeRawVarint32Size(24)
                    + CodedOutputStream.computeRawVarint32Size(reasonEString.bytes.length)
                    + reasonEString.bytes.length;
        }
        for (StackTraceElement stackFrame : ex.stackTrace) {
            boolean isCrashedThread = true;
            int frameSize = computeFrameSize(stackFrame, isCrashedThread);
            size += CodedOutputStream.computeRawVarint32Size(32) + CodedOutputStream.computeRawVarint32Size(frameSize) + frameSize;
        }

        TraceEntry cause = ex.cause;
        if (cause != null) {
            if (depth < maxDepth) {
                int exceptionSize = computeExceptionSize(cause, depth + 1, maxDepth);
                size += CodedOutputStream.computeRawVarint32Size(48)
                        + CodedOutputStream.computeRawVarint32Size(exceptionSize) + exceptionSize;
            } else {
                int remainingCauses = 0;
                while (cause != null) {
                    cause = cause.cause;
                    remainingCauses++;
                }
                size += CodedOutputStream.computeRawVarint32Size(56) + CodedOutputStream.computeRawVarint32Size(remainingCauses);
            }
        }
        return size;
    }

    /**
     * Frame size mirroring writeStackFrame field by field; a frame with no file name and no
     * positive line costs only fields 1, 2 and 5.
     */
    private static int computeFrameSize(StackTraceElement st, boolean isCrashedThread) {
        int size = 0;
        if (st.isNativeMethod()) {
            size += CodedOutputStream.computeUInt64Size(1,
                    (long) Math.max(st.getLineNumber(), 0));
        } else {
            size += CodedOutputStream.computeUInt64Size(1, 0L);
        }

        String className = st.getClassName();
        String methodName = st.getMethodName();
        EncodedString methodEString = EncodedString.fromString(className + "." + methodName);
        size += CodedOutputStream.computeRawVarint32Size(16)
                + CodedOutputStream.computeRawVarint32Size(methodEString.bytes.length) + methodEString.bytes.length;
        if (st.getFileName() != null) {
            EncodedString fileEString = EncodedString.fromString(st.getFileName());
            size += CodedOutputStream.computeRawVarint32Size(24)
                    + CodedOutputStream.computeRawVarint32Size(fileEString.bytes.length) + fileEString.bytes.length;
        }
        if (!st.isNativeMethod() && st.getLineNumber() > 0) {
            size += CodedOutputStream.computeUInt64Size(4,
                    (long) st.getLineNumber());
        }
        
        int importance = isCrashedThread ? 2 : 0;
        size += CodedOutputStream.computeRawVarint32Size(40) + CodedOutputStream.computeRawVarint32Size(importance);
        
        return size;
    }

    /**
     * Thread size mirroring writeThread: name, importance, then each frame with its one-byte tag
     * and length prefix.
     */
    private static int computeThreadSize(Thread thread, StackTraceElement[] traceElements,
            int importance, boolean isCrashedThread) {
        int size = 0;
        EncodedString threadNameEString = EncodedString.fromString(thread.getName());
        size += CodedOutputStream.computeRawVarint32Size(8)
                + CodedOutputStream.computeRawVarint32Size(threadNameEString.bytes.length)
                + threadNameEString.bytes.length;
        size += CodedOutputStream.computeRawVarint32Size(16) + CodedOutputStream.computeRawVarint32Size(importance);

        for (StackTraceElement stackFrame : traceElements) {
            int frameSize = computeFrameSize(stackFrame, isCrashedThread);
            size += CodedOutputStream.computeRawVarint32Size(24) + CodedOutputStream.computeRawVarint32Size(frameSize) + frameSize;
        }
        return size;
    }
}
