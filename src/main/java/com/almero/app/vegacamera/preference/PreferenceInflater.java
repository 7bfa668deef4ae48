package com.almero.app.vegacamera.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Builds the preference tree from an xml resource. Each tag names a class of this package, made
 * through its (Context, AttributeSet) constructor so the class reads its own attributes, and the
 * elements inside a tag become the children of that PreferenceGroup in document order.
 */
public class PreferenceInflater {
	private static final String PACKAGE_NAME = PreferenceInflater.class.getPackage().getName();

	private final Context mContext;

	public PreferenceInflater(Context context) {
		mContext = context;
	}

	public CameraPreference Inflate(int resId) {
		XmlResourceParser parser = mContext.getResources().getXml(resId);
		try {
			// A live view of the parser: it always holds the attributes of the current element.
			AttributeSet attrs = Xml.asAttributeSet(parser);
			int type;
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
				// Skip the prolog and comments
			}
			if (type != XmlPullParser.START_TAG) {
				throw new InflateException("No start tag found");
			}
			CameraPreference root = _NewPreference(parser.getName(), attrs);
			_InflateChildren(parser, root, attrs);
			return root;
		} catch (XmlPullParserException e) {
			throw new InflateException(e.getMessage(), e);
		} catch (IOException e) {
			throw new InflateException(e.getMessage(), e);
		} finally {
			parser.close();
		}
	}

	/**
	 * Reads up to the end tag of the element the parser stands on. An element with children must
	 * be a PreferenceGroup, or the cast throws.
	 */
	private void _InflateChildren(XmlPullParser parser, CameraPreference parent, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		final int depth = parser.getDepth();
		int type;
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			CameraPreference child = _NewPreference(parser.getName(), attrs);
			((PreferenceGroup) parent).AddChild(child);
			_InflateChildren(parser, child, attrs);
		}
	}

	private CameraPreference _NewPreference(String tagName, AttributeSet attrs) {
		try {
			Class<?> cls = Class.forName(PACKAGE_NAME + "." + tagName);
			return (CameraPreference) cls.getConstructor(Context.class, AttributeSet.class)
					.newInstance(mContext, attrs);
		} catch (ReflectiveOperationException e) {
			throw new InflateException("Cannot create preference <" + tagName + ">", e);
		}
	}
}
