package com.solvevik.keepnotexperia;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Notes as Save leaves them: the text in the private file named by the title, the title a line
 * of ".keepnote".
 */
final class Notes {

    static void add(String title, String text) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FileOutputStream note = app.openFileOutput(title, Context.MODE_PRIVATE);
        note.write(text.getBytes("UTF-8"));
        note.close();
        FileOutputStream index = app.openFileOutput(".keepnote", Context.MODE_APPEND);
        index.write((title + "\n").getBytes("UTF-8"));
        index.close();
    }

    static String read(String name) {
        return ShowNote.readNote(RuntimeEnvironment.getApplication(), name);
    }
}
