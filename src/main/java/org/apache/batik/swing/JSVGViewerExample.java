package org.apache.batik.swing;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JFrame;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;

/**
 * Opens a window holding a JSVGViewer with no applet and shows the SVG file named
 * by the first argument; the optional second argument names a mapping file.
 */
public class JSVGViewerExample {

  public static void main(String[] args) throws Exception {
    SAXSVGDocumentFactory factory =
      new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());

    JSVGViewer viewer = new JSVGViewer(null, args.length > 1 ? args[1] : null, 800, 600);
    viewer.setPreferredSize(new Dimension(800, 600));
    viewer.setDocument(factory.createDocument(new File(args[0]).toURI().toString()));

    JFrame frame = new JFrame("JSVGViewer - " + args[0]);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(viewer);
    frame.pack();
    frame.setVisible(true);
  }

}
