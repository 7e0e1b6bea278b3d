// Replacement for svg-android's SVGParser, for running under Robolectric: parsing and drawing go to
// androidsvg; a colour map rewrites the #rrggbb colours of the SVG text before parsing.
package com.larvalabs.svgandroid;

import android.content.res.Resources;
import android.graphics.Path;

import androidx.core.graphics.PathParser;

import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class SVGParser {
    private static final Pattern COLOR = Pattern.compile("#([0-9a-fA-F]{6})(?![0-9a-fA-F])");

    public static SVG getSVGFromResource(Resources resources, int resId) {
        return parse(read(resources, resId), null);
    }

    public static SVG getSVGFromResource(Resources resources, int resId, int searchColor, int replaceColor) {
        TreeMap<Integer, Integer> colors = new TreeMap<>();
        colors.put(searchColor & 0xffffff, replaceColor);
        return parse(read(resources, resId), colors);
    }

    public static SVG getSVGFromResource(Resources resources, int resId, TreeMap<Integer, Integer> colors) {
        return parse(read(resources, resId), colors);
    }

    /** One SVG per colour map. */
    public static SVG[] getSVGFromResource(Resources resources, int resId, ArrayList<TreeMap<Integer, Integer>> colorsList) {
        String text = read(resources, resId);
        SVG[] result = new SVG[colorsList.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = parse(text, colorsList.get(i));
        }
        return result;
    }

    /** SVG path data to a Path, by androidx's path data parser. */
    public static Path parsePath(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }

    private static String read(Resources resources, int resId) {
        try (InputStream in = resources.openRawResource(resId)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The map's keys and values are colours (the alpha of a value is dropped). */
    private static SVG parse(String text, Map<Integer, Integer> colors) {
        if (colors != null) {
            text = COLOR.matcher(text).replaceAll(m -> {
                Integer c = colors.get(Integer.parseInt(m.group(1), 16));
                return c == null ? m.group() : String.format("#%06x", c & 0xffffff);
            });
        }
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromString(text));
        } catch (SVGParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
