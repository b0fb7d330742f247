// Stand-in for the photomovie library's GLTextureMovieRender (plain stand-in): a renderer bound
// to a GLTextureView, drawing nothing.
package com.hw.photomovie.render;

public class GLTextureMovieRender extends GLSurfaceMovieRenderer {

    private final GLTextureView view;

    public GLTextureMovieRender(GLTextureView view) {
        this.view = view;
    }
}
