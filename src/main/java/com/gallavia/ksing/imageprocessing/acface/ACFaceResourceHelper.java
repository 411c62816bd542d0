/*
 * Builds face-shape filters from raw shader and JSON resources, and turns tracked face points into
 * named landmark positions. loadFaceFilter and loadBeautifulFilter read raw resources through
 * readRawResource. Both pass the shader text to a new ACFaceShapeFilter, and loadFilterWithConfig
 * also passes a key-to-index map parsed from a JSON config. fillLandmarks runs on the tracking
 * side: for each key a FacePointConsumer lists, it looks up an ITEM_TABLE entry, derives a point
 * from the reference point array and reports it back to the same consumer. getResourceType sorts a
 * resource directory by whether it contains the shader file.
 */
package com.gallavia.ksing.imageprocessing.acface;

import android.graphics.PointF;

import com.gallavia.ksing.R;
import com.gallavia.ksing.imageprocessing.acface.FaceTraceItem.FaceTraceType;
import com.gallavia.ksing.util.ResourceBytes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance fields, so any instance behaves the same; the lookup tables below are static and
 * shared by every caller.
 */
public class ACFaceResourceHelper {
    static final String TAG = "ACFaceResourceHelper";

    /**
     * Only two of the four FaceResourceType values can come back from here: FaceU_FaceShape when
     * the directory holds a file named by KEY_SHADER, otherwise FaceU.
     */
    public FaceResourceType getResourceType(String path) {
        FaceResourceType type = FaceResourceType.FaceU;

        // KEY_SHADER's file name is "glsl", so this probes for path/glsl; the path itself is not
        // checked to be a directory.
        File e = new File(path, KEYFILE.KEY_SHADER.getFileName());
        if(e.exists()) { type = FaceResourceType.FaceU_FaceShape; }

        return type;
    }

    /**
     * Reads the beautiful_filter5 raw resource and sets it as shader source with no point-index
     * map, unlike loadFilterWithConfig; if the read yields null, null is passed on as the source.
     */
    public ACFaceShapeFilter loadBeautifulFilter() {
        String shaderString = readRawResource(R.raw.beautiful_filter5);
        ACFaceShapeFilter filter = new ACFaceShapeFilter();
        filter.setShaderSource(shaderString);

        return filter;
    }

    /**
     * Returns the raw resource as text, or null when ResourceBytes.read gives no bytes, so callers
     * must handle a null shader or config string.
     */
    private String readRawResource(int id) {
        byte[] data = ResourceBytes.read(id);
        // The String(byte[]) constructor decodes with the platform default charset.
        if (data != null) { return new String(data); }

        return null;
    }

    /**
     * Returns a filter whose shader is the first resource and whose point indexes come from the
     * "points_index" array in the second resource's JSON; any exception on the way ends in the
     * catch and yields null instead of a filter.
     */
    public ACFaceShapeFilter loadFilterWithConfig(int shaderResId, int indexRawId) {
        String shaderString = readRawResource(shaderResId);
        String indexString = readRawResource(indexRawId);

        try {
            // Parsing happens inside the try, so malformed JSON in the config resource is caught
            // below and reported as a null return.
            JSONObject obj = new JSONObject(indexString);
            // optJSONArray returns null instead of throwing when the key is missing; the following
            // array.length() call then throws, and that exception is caught as well.
            JSONArray array = obj.optJSONArray("points_index");
            ACFaceShapeFilter filter = new ACFaceShapeFilter();
            filter.setShaderSource(shaderString);
            HashMap<String, Integer> indexMap = new HashMap<>();
            new ArrayList<>();
            // Position in the JSON array becomes the key suffix and the array value becomes the
            // index. Example: points_index [44, 46] gives {"location0": 44, "location1": 46}.
            for(int i= 0; i<array.length(); i++) {
                Integer index = array.getInt(i);
                // Keys are numbered from zero in array order, so reordering the JSON array changes
                // which index each locationN key receives.
                String key = String.format("location%d", i);
                indexMap.put(key, index);
            }
            // The map is built completely before it is handed to the filter, and it is handed over
            // only after the shader source is set.
            filter.setPointIndexes(indexMap);

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Pairs the face_filter shader with the face_shape_config JSON through loadFilterWithConfig,
     * so it returns null under the same failures.
     */
    public ACFaceShapeFilter loadFaceFilter() {
        return loadFilterWithConfig(R.raw.face_filter, R.raw.face_shape_config);
    }

    /**
     * Arithmetic mean of the first count points. Example: (0,0), (2,0), (2,2) and (0,2) sum to
     * (4,4), and dividing by 4 gives (1,1).
     */
    private PointF averagePoint(PointF[] points, int count) {
        PointF output = new PointF(0, 0);
        // A count of zero returns the origin instead of dividing by zero.
        if (count == 0) return output;

        for(int i=0; i<count; i++) {
            output.x += points[i].x;
            output.y += points[i].y;
        }

        // Division happens once after summing, so points must not be null within the first count
        // entries.
        output.x /= count;
        output.y /= count;
        return output;
    }

    /**
     * The consumer both lists what it wants, as key to ITEM_TABLE index through getPoints, and
     * receives each result through onPoint. width and height pass through unchanged. refPoint must
     * cover every index the chosen entries name; the table below goes up to 94, so a full set
     * needs at least 95 points.
     */
    public void fillLandmarks(FacePointConsumer output, PointF[] refPoint, int width, int height) {
        // A null consumer or a null map yields no callbacks at all.
        if (output != null && output.getPoints() != null) {

            for(Map.Entry<String, Integer> entry : output.getPoints().entrySet()) {
                String key = entry.getKey();
                int idx = entry.getValue();
                // The map value indexes ITEM_TABLE directly, so it must lie in 0..105; in that
                // table each entry's first argument equals its position.
                P95Idx p95Idx = ITEM_TABLE[idx].point;

                PointF point = new PointF(0, 0);
                // confidence is read for every entry but only used in the two-index interpolation
                // branch.
                float confidence = ITEM_TABLE[idx].confidence;
                // A negative first index returns from the whole method, not just this entry, so
                // keys later in the map's iteration order get no onPoint call.
                if (p95Idx.idx0 < 0) return;

                // one index: take the point; two: interpolate between them; four: average them
                if (p95Idx.idx1 < 0) {
                    // This passes the refPoint element object itself to onPoint, not a new PointF.
                    point = refPoint[p95Idx.idx0];
                } else if (p95Idx.idx2 < 0) {
                    // Linear interpolation from idx0 toward idx1 with confidence as the factor: 0
                    // gives idx0's point, 1 gives idx1's. Example: (10,20) and (30,40) at 0.5 give
                    // (20,30).
                    point.x = refPoint[p95Idx.idx0].x + (refPoint[p95Idx.idx1].x - refPoint[p95Idx.idx0].x) * confidence;
                    point.y = refPoint[p95Idx.idx0].y + (refPoint[p95Idx.idx1].y - refPoint[p95Idx.idx0].y) * confidence;
                } else if (p95Idx.idx3 >= 0){
                    PointF[] pointF = {
                            refPoint[p95Idx.idx0],
                            refPoint[p95Idx.idx1],
                            refPoint[p95Idx.idx2],
                            refPoint[p95Idx.idx3]
                    };

                    // Equal-weight average of the four reference points, through averagePoint.
                    point = averagePoint(pointF, pointF.length);
                }

                // Each key is reported once per call, with the point derived above.
                output.onPoint(point, key, width, height);
            }
        }
    }

    /**
     * Names of files expected inside a face resource directory; getResourceType uses KEY_SHADER to
     * decide the resource type.
     */
    enum KEYFILE {
        KEY_SHADER("glsl"),
        KEY_CFG("config"),
        KEY_PARAMS("params");

        private String mName;

        KEYFILE(String name) {
            mName = name;
        }

        /**
         * Returns the bare name with no extension, exactly as passed to the constant.
         */
        public String getFileName() { return mName; }
    }

    /**
     * Named landmarks paired with numbers that all fall within ITEM_TABLE's 0..105 range and match
     * its regions. Examples: p_nose 46 falls in the "nose" entries, p_eyea 74 falls in
     * "left_pupil" and p_top 87 falls in "lip_top".
     */
    static FaceLandmark[] pointIndexTable = new FaceLandmark[] {
            new FaceLandmark("p_faceleft", 2),
            new FaceLandmark("p_chin_left", 10),
            new FaceLandmark("p_chin", 16),
            new FaceLandmark("p_chin_right", 22),
            new FaceLandmark("p_faceright", 30),
            new FaceLandmark("p_noseleg", 44),
            new FaceLandmark("p_nose", 46),

            new FaceLandmark("p_eyea_left", 52),
            new FaceLandmark("p_eyea_right", 55),
            new FaceLandmark("p_eyeb_left", 58),
            new FaceLandmark("p_eyeb_right", 61),

            new FaceLandmark("p_eyea_up", 72),
            new FaceLandmark("p_eyea_down", 73),
            new FaceLandmark("p_eyea", 74),
            new FaceLandmark("p_eyeb_up", 75),
            new FaceLandmark("p_eyeb_down", 76),
            new FaceLandmark("p_eyeb", 77),

            new FaceLandmark("p_left", 84),
            new FaceLandmark("p_top", 87),
            new FaceLandmark("p_right", 90),
            new FaceLandmark("p_bottom", 93),
    };

    /**
     * Lookup table used by fillLandmarks: each entry gives its own index, a region name, a trace
     * type, reference-point indices with a P95Type tag, and the interpolation factor. Two-index
     * entries at 0.5 give midpoints; entry 74, for example, lies halfway between refPoint 42 and
     * 48. Entry 46 uses 0.0 and resolves to refPoint 66. No entry lists four indices. Entries 104
     * and 105 repeat the point data of 74 and 77. The array is public, static and not final, so
     * writes to it affect every caller.
     */
    public static FaceTraceItem[] ITEM_TABLE = new FaceTraceItem[] {
            new FaceTraceItem(0,  "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 0,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(1,  "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 0,                        P95Idx.P95Type.N),  0.5f),
            new FaceTraceItem(2,  "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 1,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(3,  "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 1,                        P95Idx.P95Type.N),  0.9f),
            new FaceTraceItem(4,  "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 2,                        P95Idx.P95Type.N),  0.5f),
            new FaceTraceItem(5,  "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 2,                        P95Idx.P95Type.N),  0.8f),
            new FaceTraceItem(6,  "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 3,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(7,  "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 3,                        P95Idx.P95Type.N),  0.3f),
            new FaceTraceItem(8,  "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 4,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(9,  "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 5,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(10, "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 5,                        P95Idx.P95Type.N),  0.2f),
            new FaceTraceItem(11, "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 6,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(12, "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 6,                        P95Idx.P95Type.N),  0.5f),
            new FaceTraceItem(13, "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 7,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(14, "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 7,                        P95Idx.P95Type.N),  0.5f),
            new FaceTraceItem(15, "left_face",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 8,                        P95Idx.P95Type.N),  0.0f),


            new FaceTraceItem(16, "chin",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx( 9,                        P95Idx.P95Type.N),  0.0f),


            new FaceTraceItem(17, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(10,                        P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(18, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(11,                        P95Idx.P95Type.X),  0.5f),
            new FaceTraceItem(19, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(11,                        P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(20, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(12,                        P95Idx.P95Type.X),  0.5f),
            new FaceTraceItem(21, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(12,                        P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(22, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(13,                        P95Idx.P95Type.X),  0.2f),
            new FaceTraceItem(23, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(13,                        P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(24, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(14,                        P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(25, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(15,                        P95Idx.P95Type.X),  0.3f),
            new FaceTraceItem(26, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(15,                        P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(27, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(16,                        P95Idx.P95Type.X),  0.8f),
            new FaceTraceItem(28, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(16,                        P95Idx.P95Type.X),  0.5f),
            new FaceTraceItem(29, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(17,                        P95Idx.P95Type.X),  0.9f),
            new FaceTraceItem(30, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(17,                        P95Idx.P95Type.X),  0.0f),
            new FaceTraceItem(31, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(19,                        P95Idx.P95Type.X),  0.5f),
            new FaceTraceItem(32, "right_face",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(18,                        P95Idx.P95Type.I),  0.0f),

            new FaceTraceItem(33, "left_brow",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx(19,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(34, "left_brow",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx(20,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(35, "left_brow",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx(21,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(36, "left_brow",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx(22,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(37, "left_brow",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx(23,                        P95Idx.P95Type.I),  0.0f),

            new FaceTraceItem(38, "right_brow",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(30,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(39, "right_brow",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(31,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(40, "right_brow",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(32,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(41, "right_brow",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(33,                        P95Idx.P95Type.N),  0.0f),
            new FaceTraceItem(42, "right_brow",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(34,                        P95Idx.P95Type.I),  0.0f),

            new FaceTraceItem(43, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(63, 74,                    P95Idx.P95Type.L),  0.5f),
            new FaceTraceItem(44, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(63, 74,                    P95Idx.P95Type.L),  0.5f),
            new FaceTraceItem(45, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(65, 72,                    P95Idx.P95Type.L),  0.5f),
            new FaceTraceItem(46, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(66, 70,                    P95Idx.P95Type.R),  0.0f),
            new FaceTraceItem(47, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(67,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(48, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(68,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(49, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(68,                        P95Idx.P95Type.N),  0.5f),
            new FaceTraceItem(50, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(69,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(51, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(70,                        P95Idx.P95Type.I),  0.0f),

            new FaceTraceItem(52, "left_eyepit",    FaceTraceType.ACFaceTrackPoint95,   new P95Idx(39,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(53, "left_eyepit",    FaceTraceType.ACFaceTrackPoint95,   new P95Idx(41,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(54, "left_eyepit",    FaceTraceType.ACFaceTrackPoint95,   new P95Idx(43,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(55, "left_eyepit",    FaceTraceType.ACFaceTrackPoint95,   new P95Idx(45,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(56, "left_eyepit",    FaceTraceType.ACFaceTrackPoint95,   new P95Idx(47,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(57, "left_eyepit",    FaceTraceType.ACFaceTrackPoint95,   new P95Idx(49,                        P95Idx.P95Type.I),  0.0f),

            new FaceTraceItem(58, "right_eyepit",   FaceTraceType.ACFaceTrackPoint95,   new P95Idx(51,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(59, "right_eyepit",   FaceTraceType.ACFaceTrackPoint95,   new P95Idx(53,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(60, "right_eyepit",   FaceTraceType.ACFaceTrackPoint95,   new P95Idx(55,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(61, "right_eyepit",   FaceTraceType.ACFaceTrackPoint95,   new P95Idx(57,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(62, "right_eyepit",   FaceTraceType.ACFaceTrackPoint95,   new P95Idx(59,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(63, "right_eyepit",   FaceTraceType.ACFaceTrackPoint95,   new P95Idx(61,                        P95Idx.P95Type.I),  0.0f),

            new FaceTraceItem(64, "left_brow",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx(28,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(65, "left_brow",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx(27,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(66, "left_brow",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx(26,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(67, "left_brow",      FaceTraceType.ACFaceTrackPoint95,   new P95Idx(25,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(68, "right_brow",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(38,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(69, "right_brow",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(37,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(70, "right_brow",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(36,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(71, "right_brow",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(35,                        P95Idx.P95Type.I),  0.0f),

            new FaceTraceItem(72, "left_pupil",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(42,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(73, "left_pupil",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(48,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(74, "left_pupil",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(42, 48,                    P95Idx.P95Type.L),  0.5f),
            new FaceTraceItem(75, "right_pupil",    FaceTraceType.ACFaceTrackPoint95,   new P95Idx(54,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(76, "right_pupil",    FaceTraceType.ACFaceTrackPoint95,   new P95Idx(60,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(77, "right_pupil",    FaceTraceType.ACFaceTrackPoint95,   new P95Idx(54, 60,                    P95Idx.P95Type.L),  0.5f),

            new FaceTraceItem(78, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(63,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(79, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(74,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(80, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(65,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(81, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(72,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(82, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(66,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(83, "nose",           FaceTraceType.ACFaceTrackPoint95,   new P95Idx(71,                        P95Idx.P95Type.I),  0.0f),

            new FaceTraceItem(84, "lip_top",        FaceTraceType.ACFaceTrackPoint95,   new P95Idx(75,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(85, "lip_top",        FaceTraceType.ACFaceTrackPoint95,   new P95Idx(76,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(86, "lip_top",        FaceTraceType.ACFaceTrackPoint95,   new P95Idx(77,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(87, "lip_top",        FaceTraceType.ACFaceTrackPoint95,   new P95Idx(78,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(88, "lip_top",        FaceTraceType.ACFaceTrackPoint95,   new P95Idx(79,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(89, "lip_top",        FaceTraceType.ACFaceTrackPoint95,   new P95Idx(80,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(90, "lip_top",        FaceTraceType.ACFaceTrackPoint95,   new P95Idx(81,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(91, "lip_bottom",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(82,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(92, "lip_bottom",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(83,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(93, "lip_bottom",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(84,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(94, "lip_bottom",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(85,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(95, "lip_bottom",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(86,                        P95Idx.P95Type.I),  0.0f),

            new FaceTraceItem(96, "lip_top",        FaceTraceType.ACFaceTrackPoint95,   new P95Idx(87,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(97, "lip_top",        FaceTraceType.ACFaceTrackPoint95,   new P95Idx(88,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(98, "lip_top",        FaceTraceType.ACFaceTrackPoint95,   new P95Idx(89,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(99, "lip_top",        FaceTraceType.ACFaceTrackPoint95,   new P95Idx(90,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(100, "lip_top",        FaceTraceType.ACFaceTrackPoint95,   new P95Idx(91,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(101, "lip_bottom",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(92,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(102, "lip_bottom",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(93,                        P95Idx.P95Type.I),  0.0f),
            new FaceTraceItem(103, "lip_bottom",     FaceTraceType.ACFaceTrackPoint95,   new P95Idx(94,                        P95Idx.P95Type.I),  0.0f),

            new FaceTraceItem(104, "left_pupil",    FaceTraceType.ACFaceTrackPoint95,   new P95Idx(42, 48,                    P95Idx.P95Type.L),  0.5f),
            new FaceTraceItem(105, "right_pupil",   FaceTraceType.ACFaceTrackPoint95,   new P95Idx(54, 60,                    P95Idx.P95Type.L),  0.5f),
    };

    /**
     * getResourceType returns only FaceU and FaceU_FaceShape; FaceShape and ImageFilter are never
     * produced by this class's code.
     */
    public enum FaceResourceType {
        FaceU,
        FaceShape,
        FaceU_FaceShape,
        ImageFilter
    }
}
