// Stand-in for the jcplayer library's OnInvalidPathListener (working replacement): told when an
// audio's file is missing.
package com.example.jean.jcplayer.general.errors;

import com.example.jean.jcplayer.model.JcAudio;

public interface OnInvalidPathListener {

    void onPathError(JcAudio jcAudio);
}
