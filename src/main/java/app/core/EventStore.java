/*
 * Keeps events on disk in two stages. write appends to one working file, and rollOver renames that
 * file into the send directory. getBatch and deleteFiles then take files from there and remove
 * them after sending. Because rollOver moves the file away, the next write creates a fresh, empty
 * working file.
 */
package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The events files: a working file events are appended to, one a line, and the files rolled over
 * from it that wait to be sent.
 */
public final class EventStore {
    /**
     * Caps getBatch at one file, so each upload carries a single rolled-over file.
     */
    private static final int MAX_FILES_IN_BATCH = 1;

    private final File workingFile;
    private final File toSendDir;

    public EventStore(File workingDir, String workingFileName, File toSendDir) {
        workingDir.mkdirs();
        toSendDir.mkdirs();
        this.workingFile = new File(workingDir, workingFileName);
        this.toSendDir = toSendDir;
    }

    public int getWorkingFileSize() {
        // A working file that does not exist yet reports length 0.
        return (int) workingFile.length();
    }

    public boolean hasRoomFor(int bytes, int maxFileSize) {
        // The extra byte is the newline that write adds. With 90 bytes stored and a limit of 100,
        // an event of 9 bytes fits (90+9+1=100) but one of 10 bytes does not.
        return getWorkingFileSize() + bytes + 1 <= maxFileSize;
    }

    public void write(byte[] event) throws IOException {
        // Opens in append mode and creates the file when it is absent.
        try (OutputStream out = new FileOutputStream(workingFile, true)) {
            out.write(event);
            out.write('\n');
        }
    }

    boolean isWorkingFileEmpty() {
        return getWorkingFileSize() == 0;
    }

    /** Moves the working file to the files to send under targetName; a new working file starts. */
    void rollOver(String targetName) throws IOException {
        if (!workingFile.renameTo(new File(toSendDir, targetName))) {
            throw new IOException("Could not roll over " + workingFile + " to " + targetName);
        }
    }

    /** The next files to send, oldest names first. */
    public List<File> getBatch() {
        List<File> all = getAllFiles();
        return new ArrayList<>(all.subList(0, Math.min(MAX_FILES_IN_BATCH, all.size())));
    }

    public List<File> getAllFiles() {
        File[] files = toSendDir.listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    public void deleteFiles(List<File> files) {
        for (File file : files) {
            // Delete results are ignored, so a file that stays is listed again by getAllFiles.
            file.delete();
        }
    }

    /** Drops the working file's events. */
    public void reset() {
        workingFile.delete();
    }
}
