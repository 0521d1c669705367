/*
 * Maps an Img element to its text alone; the @Text here is required, unlike the optional text of
 * the sibling classes.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

/**
 * A task image, written as an Img element whose text is the image UID (and its file name).
 */
@Element
public class Image {

    @Text
    private String imgName;

    public String getImgName() {
        return imgName;
    }
}
