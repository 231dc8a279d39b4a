/*
 * Keeps four high-score tables of five name and score pairs each in the record store named
 * GameScores, one record per table with record id table + 1. load fills playerNames and
 * playerScores from the store. On first use it instead creates four records with default entries
 * and saves them, and save writes the arrays back. Each record is five pairs, each written as
 * writeUTF name then writeInt score, so load must read them in that same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreStore {
	
    private static ScoreStore instance;
    public String[][] playerNames = new String[4][5];
    public int[][] playerScores = new int[4][5];

    /**
     * Each call builds and returns a new instance, which loads the stored tables, and replaces the
     * static reference.
     */
    public static final synchronized ScoreStore getInstance(BappiDa midlet) throws IOException, RecordStoreException {
        instance = new ScoreStore(midlet);
        return instance;
    }

    /**
     * Any failure while opening or loading is swallowed. The arrays are then left with null names
     * and zero scores, or with whatever load read before it failed.
     */
    private ScoreStore(BappiDa midlet) throws IOException, RecordStoreException {
        try {
            RecordStore.openRecordStore("GameScores", true);
            this.load();
        } catch (Exception e) {
        }
    }

    public final synchronized void load() throws IOException, RecordStoreException {
        RecordStore store = null;
        byte[] buffer = null;
        DataInputStream input = null;

        try {
            store = RecordStore.openRecordStore("GameScores", true);
            // A new store has no records, so the four addRecord calls below get ids 1 to 4,
            // matching the table + 1 ids read and written later.
            if(store.getNumRecords() == 0) {
                // first run: one empty record per table, filled with defaults
                for (byte table = 0; table < 4; table++) {
                    store.addRecord(null, 0, 0);
                }
                for (byte table = 0; table < 4; table++) {
                    for (byte player = 0; player < 5; player++) {
                        this.playerNames[table][player] = "Player";
                        this.playerScores[table][player] = 0;
                    }
                }
                this.save(true);
            } else {
                // A read failure stops the whole loop, and the tables and players after it keep
                // their earlier values.
                try {
                    for(byte i = 0; i < 4; i++) {
                        buffer = store.getRecord(i + 1);
                        if(buffer != null) {
                            ByteArrayInputStream byteInput = new ByteArrayInputStream(buffer);
                            input = new DataInputStream(byteInput);
                            for(byte player = 0; player < 5; ++player) {
                                this.playerNames[i][player] = input.readUTF();
                                this.playerScores[i][player] = input.readInt();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } finally {
            if(input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if(store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Names must be non-null, since writeUTF throws on null, and records 1 to 4 must already exist
     * for setRecord to succeed.
     */
    public final synchronized void save(boolean initial) throws IOException, RecordStoreException {
        RecordStore store = null;
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(byteOutput);
        byte[] data = null;

        try {
            store = RecordStore.openRecordStore("GameScores", true);
            for (int table = 0; table < 4; ++table) {
                for (byte player = 0; player < 5; ++player) {
                	output.writeUTF(this.playerNames[table][player]);
                	output.writeInt(this.playerScores[table][player]);
                }
                data = byteOutput.toByteArray();
                store = RecordStore.openRecordStore("GameScores", false);
                store.setRecord(table + 1, data, 0, data.length);
                output.flush();
                // each record holds only its own table
                byteOutput.reset();
            }
        } finally {
			try {
				output.close();
			} catch (Exception e) {
			}
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e) {
				}
			}
        }
    }
}
