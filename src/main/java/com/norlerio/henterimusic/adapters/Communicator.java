/*
 * Declares callbacks for song-count refresh and folder and file handling.
 */
package com.norlerio.henterimusic.adapters;

import java.io.File;

public interface Communicator {

    void updateCountSongs();
    void setCurrentFolder(File folder);
    void addFile(File file);
    void findForFiles();

}
