/*
 * Fragment whose image comes from a separate resource for each frame, /sprite/ plus name plus
 * frame index plus ".fra", reloaded whenever setFrame picks a different index. load reads the
 * frame data from the stream first and then loads the image for the current index, which starts at
 * 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class FrameImage extends Fragment {
    private int frameIndex = 0;

	public FrameImage(String name) {
		super(name);
	}

    public final void load(DataInputStream in, byte palette ) {
        try {
            this.readFrames(in);
            this.loadImage();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    private void loadImage() {
        InputStream stream;
        // If the resource is missing, a message is printed and the previous image stays in place.
        if((stream = "".getClass().getResourceAsStream(
                "/sprite/" + this.name + frameIndex + ".fra" )) == null)
        {
            System.out.println( "没有找到" + "/sprite/" + this.name + this.frameIndex + ".fra" );
            return;
        }
        try {
            // The image is cleared before decoding, so an IOException leaves it null rather than
            // showing the old frame.
            this.image = null;
            this.image = Image.createImage( stream );
            stream.close();
        }
        catch (IOException ex) {
            String message = "SpecialFragment.java.loadImagebyIndex() == " + ex;
        }
    }

    public final void setFrame( int index ) {
        if ( index != this.frameIndex ) {
            this.frameIndex = index;
            this.loadImage();
        }
    }
}
