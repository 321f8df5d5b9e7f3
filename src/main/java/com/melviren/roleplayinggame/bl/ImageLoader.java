package com.melviren.roleplayinggame.bl;

import android.graphics.drawable.Drawable;

import com.melviren.roleplayinggame.exception.GWException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads item images from the server. Callers run it off the UI thread.
 */
public class ImageLoader {

    /**
     * Reads the image at url; a failure to reach or read it is thrown as GWException. Data that
     * is not an image gives null.
     */
    public static Drawable load(String url) throws GWException {

        Drawable image = null;
        try {
            URL imageURL = new URL(url);
            URLConnection con = imageURL.openConnection();

            // The 10 s limit covers connecting only.
            con.setConnectTimeout(10000);

            InputStream in = con.getInputStream();
            // Data that is not an image decodes to null, which is returned as is.
            image = Drawable.createFromStream(in, url);
            in.close();
        } catch (MalformedURLException e) {
            // Both failures become GWException, keeping only the message.
            throw new GWException(e.getMessage());
        } catch (IOException e) {
            throw new GWException(e.getMessage());
        }
        return image;
    }
}
