/*
 * Stand-in for the Tencent cloud VOD API module (com.qcloud.Module.Vod), which no registry
 * serves. It lists the videos it is given: every video file in the directory named by the
 * system property "qcloud.vod.dir" is one video (its id is the file name without extension, a
 * picture of the same name is its cover), and answers in the API's JSON form.
 */
package com.qcloud.Module;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

public class Vod {

    private static final String[] COVERS = {".jpg", ".png"};

    /** Answers one action of the API; an unknown action or video gets a non-zero code. */
    public String answer(String action, Map<String, Object> params) throws JSONException {
        if ("DescribeVodInfo".equals(action)) {
            JSONArray fileSet = new JSONArray();
            for (File f : videos()) {
                JSONObject o = new JSONObject();
                o.put("fileId", id(f));
                o.put("fileName", id(f));
                o.put("status", "normal");
                File cover = cover(f);
                if (cover != null) {
                    o.put("imageUrl", cover.toURI().toString());
                }
                fileSet.put(o);
            }
            return reply(0, "").put("totalCount", fileSet.length()).put("fileSet", fileSet).toString();
        }
        if ("DescribeVodPlayUrls".equals(action)) {
            Object fileId = params.get("fileId");
            for (File f : videos()) {
                if (id(f).equals(fileId)) {
                    JSONObject play = new JSONObject().put("url", f.toURI().toString()).put("definition", 0);
                    return reply(0, "").put("playSet", new JSONArray().put(play)).toString();
                }
            }
            return reply(4000, "no video " + fileId).toString();
        }
        return reply(4000, "unknown action " + action).toString();
    }

    private static JSONObject reply(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static File[] videos() {
        String dir = System.getProperty("qcloud.vod.dir");
        File[] files = dir == null ? null : new File(dir).listFiles((d, name) -> {
            String n = name.toLowerCase();
            return n.endsWith(".mp4") || n.endsWith(".flv") || n.endsWith(".m3u8");
        });
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String id(File f) {
        String n = f.getName();
        return n.substring(0, n.lastIndexOf('.'));
    }

    private static File cover(File video) {
        for (String ext : COVERS) {
            File c = new File(video.getParentFile(), id(video) + ext);
            if (c.isFile()) {
                return c;
            }
        }
        return null;
    }
}
