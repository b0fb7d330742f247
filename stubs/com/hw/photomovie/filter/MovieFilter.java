// Stand-in for the photomovie library's MovieFilter (plain stand-in): a named filter the renderer
// keeps; no GL effect is applied.
package com.hw.photomovie.filter;

public class MovieFilter {

    private final String name;

    public MovieFilter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
