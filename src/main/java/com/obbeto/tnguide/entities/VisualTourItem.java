package com.obbeto.tnguide.entities;

import android.content.Context;
import android.graphics.Point;
import android.media.ExifInterface;
import android.widget.RelativeLayout;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.obbeto.tnguide.activities.GuideActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One image of a visual tour, with an optional rectangular hit area, linked media and nested
 * sub-items.
 */
public class VisualTourItem {
    public int poiId;
    public String image=""; // siehe setImage, dort wird u.a. der Text aus den jpg-Metadaten gelesen
    public Point hitArea_xy=new Point();
    public Point hitArea_xy2=new Point();
    public boolean hasHitArea=false;

    public String video="";
    public String popup="";
    public String url="";
    public String imageDescription ="";

    public int imageHeight = 0;
    public int imageWidth = 0;
    public boolean skipOnThisOS = false;

    public String trackingTag ="";

    public ArrayList<VisualTourItem> subItems=new ArrayList<>();

    /**
     * Setzt das Bild, und liest dabei u.a. Bildhöhe + Breite sowie den Bildtext aus den JPG-MetaDaten
     * @param c Context
     * @param image image
     * @param newImageCaptionStrategy wenn true, wird der Bildtext aus den Metadaten gelesen
     */
    public void setImage(Context c, String image, boolean newImageCaptionStrategy) {
        // The name is stored before the file is read. On an IOException or
        // ImageProcessingException it stays set, while width, height and description keep their
        // previous values. A width or length tag the file lacks also keeps its previous value.
        this.image = image;
        try {
            File imageFile= GuideActivity.getImageFileFromStorage(c, image);
            Metadata metadata = ImageMetadataReader.readMetadata( imageFile );

            ExifInterface exifInterface=new ExifInterface(imageFile.toString());
            imageWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, imageWidth);
            imageHeight = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, imageHeight);
            // When the flag is false, the description is left untouched.
            if (newImageCaptionStrategy==true) {
                        imageDescription = getImageCaption(metadata);
            }
        }
        catch (ImageProcessingException | IOException e) {}
    }

    /** Liest Headline und Caption/Abstract der JPG-Metadaten aus** */
    private String getImageCaption(Metadata metadata) {
        // Headline wins; Caption/Abstract is tried only when the headline is missing or empty.
        String str = getMetadataTagContent(metadata, "Headline");
        if (str==null || str.equals("")) str = getMetadataTagContent(metadata, "Caption/Abstract");
        if (str==null) str="";
        return str;
    }

    /**
     * Searches all directories and returns the first tag whose name matches case-insensitively, or
     * "" when none matches.
     */
    private String getMetadataTagContent(Metadata metadata, String name) {
        for (Directory directory : metadata.getDirectories()) {
            for (Tag tag : directory.getTags()) {
                if (tag.getTagName().equalsIgnoreCase(name)) return tag.getDescription();
            }
        }
        return "";
    }

    /**
     * Expects "x1,y1,x2,y2". Null or fewer than four parts leave hasHitArea unchanged, and extra
     * parts are ignored.
     */
    public void setupHitArea(String coordinateString) {
        if (coordinateString != null) {
            String[] splitted = coordinateString.split(",");
            if (splitted.length >= 4) {
                this.hitArea_xy.set(Integer.parseInt(splitted[0]), Integer.parseInt(splitted[1]));
                this.hitArea_xy2.set(Integer.parseInt(splitted[2]), Integer.parseInt(splitted[3]));
                this.hasHitArea = true;
            }
        }
    }

    /**
     * Scales the rectangle by the factor. Corners (10,20) and (110,70) at 0.5 give size 50x25 with
     * left margin 5 and top margin 10.
     */
    public RelativeLayout.LayoutParams getHitAreaParams(float shirinkFactor) {
        Point xy = this.hitArea_xy;
        Point xy2 = this.hitArea_xy2;

        int height = Math.round((xy2.y - xy.y) * shirinkFactor);
        int width = Math.round((xy2.x - xy.x) * shirinkFactor);


        RelativeLayout.LayoutParams hitAreaparams = new RelativeLayout.LayoutParams(width, height);
        hitAreaparams.leftMargin = Math.round(xy.x * shirinkFactor);
        hitAreaparams.topMargin = Math.round(xy.y * shirinkFactor);

        return hitAreaparams;
    }
}
