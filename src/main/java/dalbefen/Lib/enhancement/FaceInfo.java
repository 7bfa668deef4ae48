package dalbefen.Lib.enhancement;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * This class represents the attributes of the detected face
 */

public class FaceInfo {

    /**
     * The center point of the face
     */
    public Point center;
    /**
     * The left eye location of the face
     */
    public Point leftEye;
    /**
     * The right eye location of the face
     */
    public Point rightEye;
    /**
     * The face's nose location
     */
    public Point nose;
    /**
     * The face's mouth location
     */
    public Point mouth;
    /**
     * Name of the person
     */
    public String name; // identity
    /**
     * X coordinate of the top left corner of the bounding box
     */
    public int xmin;
    /**
     * Y coordinate of the top left corner of the bounding box
     */
    public int ymin;
    /**
     * X coordinate of the bottom right corner of the bounding box
     */
    public int xmax;
    /**
     * Y coordinate of the bottom right corner of the bounding box
     */
    public int ymax;
    /**
     * The bounding rectangle of the face
     */
    public Rect faceRect;
    /**
     * Recognition confidence
     */
    public int recognitionConfidence; // similarity
    /**
     * Face detection reliability
     */
    public int faceDetReliability; // detConfidence
    /**
     * Gender identification
     */
    public int gender;
    /**
     * Age detection
     */
    public int age;
    /**
     * Blink probability
     */
    public int blink;
    /**
     * Smile probability
     */
    public int smile;
    /**
     * Tracking ID
     */
    public int trackingId;
    /**
     * How many times this face has been tracked
     */
    public int trackingTime;
    /**
     * How many times this face has been measured
     */
    public int measurementTime;
    /**
     * Copied from param[23]. Left at 0 when no array is given.
     */
    public int faceFeaturesValid;
    /**
     * Orientation of the face
     */
    public int faceOrientation;
    /**
     * Orientation of the image
     */
    public int imageOrientation;



    /**
     * param needs at least 26 entries in a fixed order: bounding box 0..3, recognition confidence
     * 4, detection reliability 5, gender 6, age 7, blink 8, smile 9, tracking id 10, tracking time
     * 11, measurement time 12, face and image orientation 13..14, eye, nose and mouth points
     * 15..22, features flag 23, center 24..25. A shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public FaceInfo(int[] param, String name) {
        if (param != null) {
            this.xmin = param [0]; this.ymin = param[1]; this.xmax = param[2]; this.ymax = param[3];
            // Rect takes left, top, right, bottom, so xmax and ymax are edges, not width and
            // height.
            this.faceRect= new Rect(xmin, ymin, xmax, ymax);
            this.recognitionConfidence = param[4]; this.faceDetReliability = param[5];this.gender = param[6];this.age= param[7]; this.blink= param[8];this.smile = param[9];this.trackingId=param[10];
            this.trackingTime=param[11];this.measurementTime= param[12]; this.faceOrientation = param[13];this.imageOrientation = param[14]; this.leftEye = new Point(param[15], param[16]);this.rightEye = new Point(param[17], param[18]); this.nose = new Point(param[19], param[20]);
            this.mouth = new Point(param[21], param[22]);this.faceFeaturesValid=param[23]; this.center= new Point(param[24], param[25]); this.name = name;
        } else {
            // Without an array every field is zero except recognitionConfidence, which is -1. The
            // name is still stored.
            this.xmin =0; this.ymin = 0; this.xmax = 0; this.ymax = 0;
            this.faceRect= new Rect(xmin, ymin, xmax, ymax);
            this.recognitionConfidence = -1; this.faceDetReliability = 0;this.gender = 0;this.age= 0; this.blink= 0;this.smile = 0;this.trackingId=0;
            this.trackingTime=0;this.measurementTime= 0; this.faceOrientation = 0;this.imageOrientation = 0; this.leftEye = new Point(0, 0); this.rightEye = new Point(0, 0); this.nose = new Point(0, 0);
            this.mouth = new Point(0, 0); this.center= new Point(0, 0); this.name = name;
        }
    }
    /**
     * Leaves all ints at 0, including recognitionConfidence, and leaves name null. The Rect and
     * Points are still allocated, so none of them is null.
     */
    public FaceInfo() {
        this.faceRect= new Rect(0,0,0,0);this.leftEye = new Point(0, 0); this.rightEye = new Point(0, 0); this.nose = new Point(0, 0);this.mouth = new Point(0, 0);this.center= new Point(0, 0);
    }
}
