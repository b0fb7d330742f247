// Stand-in for the jcplayer library's JcAudio (working replacement): one playable audio file,
// a title and a file path.
package com.example.jean.jcplayer.model;

public class JcAudio {

    private final String title;
    private final String path;

    private JcAudio(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public static JcAudio createFromFilePath(String title, String path) {
        return new JcAudio(title, path);
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
