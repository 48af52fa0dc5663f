package net.fenvaro.photogrid.xml;

import java.io.InputStream;
import java.util.List;

public interface LayoutXMLParser {
	/**
	 * Reads every arrangement of a layout file; coordinates in dp become pixels by density.
	 */
	List<LayoutParams> parse(InputStream is, float density) throws Exception;
}
