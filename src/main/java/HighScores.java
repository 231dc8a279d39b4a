/*
 * Keeps a five-entry high-score table of parallel name and score arrays and stores it as one
 * record in the "baichung" MIDP record store. load reads record 1 into the arrays. addScore sorts
 * the filled entries by descending score, then inserts or replaces one entry and calls save. save
 * writes the arrays back to record 1. The record holds an int version, an int entry count, then a
 * UTF name and a UTF decimal score string for each entry.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScores {
    
    private static HighScores instance;

    /**
     * Number of stored entries; it is read from and written to the record, and addScore resets it
     * to the number of leading non-null names.
     */
    private int count = 0;

    public String[] names = new String[5];
    
   public int[] scores = new int[5];
    
    public int version = 0;
    /**
     * Each call builds a new instance, which loads from the store, and replaces the static
     * instance.
     */
    public static final synchronized HighScores create(MIDlet midlet)
            throws IOException, RecordStoreException {
        instance = new HighScores(midlet);
        return instance;
    }
    
    private HighScores(MIDlet midlet) throws IOException,
            RecordStoreException {
        load();
    }
    
    public final synchronized void load() throws IOException,
            RecordStoreException {
        byte[] data = null;
        RecordStore rs = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore("baichung", true);
            // A newly created store gets an empty placeholder record so that save can later
            // overwrite record 1 with setRecord, since save opens the store without creating it.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(null, 0, 0);
            } else {
                data = rs.getRecord(1);
                // getRecord returns null for a record with no data, which is the placeholder's
                // state until the first save.
                if (data != null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    dis = new DataInputStream (bais);
                    try {
                        this.version = dis.readInt();
                    } catch (Exception e) {};
                    // Each of the l entries fills the next slot from index 0, and the arrays have
                    // five slots.
                    int l = dis.readInt();
                    count=l;
                    for (int j=0; l > 0; j++) {
              this.names[j] = dis.readUTF();
              this.scores[j] = Integer.parseInt(dis.readUTF());
              l--;
                   }
                }
            }
        } finally {
            // dis is still null when nothing was read, so each close is guarded and its exception
            // swallowed.
            try{dis.close();}catch(Exception r){};
            try{rs.closeRecordStore();}catch(Exception r){};
        }
        System.out.println("here in load method  of Prefs class  ");
    }
    
    
   public final synchronized void save(boolean alert) throws IOException,
            RecordStoreException {
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeInt(this.version);
            dos.writeInt(this.count);
            // Only non-null slots are written, so the pairs follow the two ints in slot order.
            for (int i = 0; i < 5; i++) {
                if (names[i] != null) {
                   String name = names[i];  
                  String score = Integer.toString(scores[i]);
                    dos.writeUTF(name);
                    dos.writeUTF(score);
               }
            }
            byte[] data = baos.toByteArray();
            rs = RecordStore.openRecordStore("baichung", false);
                rs.setRecord(1, data, 0, data.length);
        } finally {
            try{dos.close();
            }catch(Exception e){};
            try{rs.closeRecordStore();}catch(Exception e){};
        }
    }
    
    public final synchronized void addScore(String callSign, int score) {
        // count the filled entries at the front of the table
        int slot = 0,filled = 0;
        // Counting stops at the first null, so only the leading run of names counts as filled.
        while (slot < 5) {
            if (names[slot] != null) {
                   filled++; slot++;
            } else break; 
        }
         
         // Exchange sort of the filled slots into descending score, swapping names along with
         // scores; for example scores 50, 80, 30 become 80, 50, 30.
         for (int i = 0; i < filled - 1; i++) {
            for (int i2 = i + 1; i2 < filled; i2++) {
                if (scores[i2] > scores[i]) {
                     int tmpScore = scores[i];
                    scores[i] = scores[i2];
                    scores[i2] = tmpScore;
       String tmpStr = names[i];
                    names[i] = names[i2];
                    names[i2] = tmpStr;
                }
            }
        }
         count = filled;
        boolean listed = false;
        // A full table replaces only its lowest score in slot 4 and is not re-sorted until the
        // next addScore call; for example 80, 60, 50, 40, 30 plus a new 45 gives 80, 60, 50, 40,
        // 45.
        if (count == 5 && score > scores[4]) {
                names[4] = callSign;
                scores[4] = score;
            } else if (count < 5) {
                // The check for an identical name and score runs only when the table is not full.
                search:{
                    for (int i = 0; i < 5; i++) {
                        if (names[i] != null && names[i].equals(callSign) && scores[i] == score) {
                            listed = true;
                            break search;
                        }
                    }
                }
                if (!listed) {
                    names[count] = callSign;
                    scores[count] = score;
                    count++;
                }
            }
            // Save failures are swallowed, so the in-memory table can differ from the stored
            // record.
            try {
                save(true);
            } catch (Exception r) {
            }
       }
}
