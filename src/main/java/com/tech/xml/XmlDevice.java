/*
 * Builds and reads XML messages whose element text has the form 'TYPE,fields|value', using the JDK
 * DOM, XPath and Transformer APIs. Outgoing messages start from getDocument and get their elements
 * through setXmlNodeValue and setXmlNodeEmpty, which create any missing element along a slash
 * path. They are then serialized by getXml or the documentToBytes methods into UTF-8 bytes with no
 * XML declaration. Incoming text is parsed by parseInStreamToDoc, and the parse and get methods
 * find elements with getNode or getNodeList and split each element's text at '|' into a type
 * prefix and a value, so 'S32,0,255|29' yields '29'. Lists share one layout: Total, Offset and an
 * Ln count beside children named L0 to L(n-1). Every method is static, no mutable state is kept,
 * and each lookup builds a fresh XPath object.
 */
package com.tech.xml;

import android.util.Log;

import com.ixlalia.MaApplication;
import com.ixlalia.R;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.struct.StructList;
import com.tech.struct.StructListData;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructPlaybackFile;
import com.tech.struct.StructScene;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;
import com.util.UiUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlDevice {
	/**
	 * Log tag; used by the android Log call in paraPlaybackList.
	 */
	private static final String TAG = "SmartMonitor_XmlDevice";

	/**
	 * Appends a new child named strName holding one text node with strValue; unlike
	 * setXmlNodeValue it never looks for an existing element, so calling it twice with one name
	 * yields two siblings.
	 */
	public static void AddElement(Document document, Element parent, String strName, String strValue) {
		Element e = document.createElement(strName);
		Node node = document.createTextNode(strValue);
		e.appendChild(node);
		parent.appendChild(e);
	}

	/**
	 * Returns a new, empty DOM Document with no root element; the first setXmlNodeValue or
	 * setXmlNodeEmpty call on it creates the root.
	 */
	public static Document getDocument() {
		Document doc = null;

		// 建立DocumentBuilderFactory
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

		// 透過DocumentBuilderFactory建立DocumentBuilder
		DocumentBuilder builder = null;
		try {
			builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		// 建立Document（等同於XML檔）
		doc = builder.newDocument();

		return doc;
	}

	/**
	 * Serializes the node in domSource through an identity Transformer;
	 * ByteArrayOutputStream.toString decodes the result with the platform default charset, and
	 * callers re-encode it as UTF-8.
	 */
	public static String getXml(DOMSource domSource) {
		String xmlWriter = null;
		try {
			Properties properties = new Properties();
			// Omitting the declaration makes the text start at the root tag; every serializer in
			// this class sets this property.
			properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperties(properties);

			OutputStream output = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(output);
			transformer.transform(domSource, result);
			xmlWriter = output.toString();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String strXml = xmlWriter.toString();
		return strXml;
	}

	/**
	 * 將Document物件輸出成帶前綴的XML位元組並回傳
	 * 
	 * @param doc:要輸出的XML文件
	 * @return 帶前綴的XML UTF8位元組
	 */
	public static byte[] documentToBytesWithPrefix(Document doc) {
		byte[] Bytes;
		try {
			// Only the document element is serialized, and the declaration is omitted, so the
			// length field built below counts just the element markup.
			DOMSource domSource = new DOMSource(doc.getDocumentElement());
			Properties properties = new Properties();
			properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			// 取得轉換器
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperties(properties);

			OutputStream output = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(output);

			transformer.transform(domSource, result);

			String xmlWriter = output.toString();
			// Frame layout: the literal '!lmX', the UTF-8 byte length of the body padded to four
			// digits, the four-digit zero field strRand, four more '0' characters, the body, then
			// strRand again. Example: a 120-byte body gives '!lmX0120' + '0000' + '0000' + body +
			// '0000'. %04d only sets a minimum width, so a body of 10000 bytes or more makes the
			// length field five digits.
			String strRand = String.format("%04d", 0);
			// The length counts UTF-8 bytes, not characters, so each non-ASCII character adds two
			// to four to the count.
			String strLen = String.format("%04d", xmlWriter.toString().getBytes("UTF8").length);

			Bytes = ("!" + "lmX" + strLen + strRand + "0" + "0" + "0" + "0" + xmlWriter.toString() + strRand)
					.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (DOMException e) {
			e.printStackTrace();
			return null;
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
			return null;
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Bytes;

	}

	/**
	 * 依據XPath方式取得XML文件裡一個節點的String
	 * 
	 * @param document
	 * @param strPath
	 * @return String 取得節點的String
	 */

	public static String getXmlNodeValue(Document document, String strPath) {
		String strDeviceNo = null;
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		// Callers pass paths that already begin with '/', so adding another gives an expression
		// like '//Root/Alarm/Info/Aid'; the leading '//' searches descendants at any depth, and
		// XPathConstants.NODE returns the first match in document order.
		String strSetp = "/";
		strSetp += strPath;
		try {
			Node node = (Node) path.evaluate(strSetp, document, XPathConstants.NODE);
			// Returns the node value of the element's first child, normally its text; the result
			// stays null when nothing matches, when the element is empty, or when the expression
			// is invalid, since that exception is swallowed.
			if (node != null) {
				if (node.getFirstChild() != null)
					strDeviceNo = node.getFirstChild().getNodeValue();
			}
		} catch (XPathExpressionException ex) {
		}
		return strDeviceNo;
	}

	/**
	 * Uses the same '//' prefixed lookup as getXmlNodeValue; an invalid expression counts as not
	 * existing.
	 */
	public static boolean isExist(Document document, String strPath) {
		boolean bflag = false;

		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		String strSetp = "/";
		strSetp += strPath;
		try {
			Node node = (Node) path.evaluate(strSetp, document, XPathConstants.NODE);
			if (node != null) {
				bflag = true;
			}
		} catch (XPathExpressionException ex) {
		}
		return bflag;
	}

	/**
	 * 將Document物件整個輸出成XML位元組並回傳
	 * 
	 * @param doc:要輸出的XML文件
	 * @return XML UTF8位元組
	 */
	public static byte[] documentToBytes(Document doc) {
		byte[] Bytes;
		try {
			DOMSource domSource = new DOMSource(doc.getDocumentElement());
			Properties properties = new Properties();
			properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			// 取得轉換器
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperties(properties);

			OutputStream output = new ByteArrayOutputStream();

			// 輸出XML內容至output中
			StreamResult result = new StreamResult(output);
			transformer.transform(domSource, result);

			// Same serialization as documentToBytesWithPrefix but returns the body bytes without
			// any frame; any failure returns null.
			Bytes = output.toString().toString().getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (DOMException e) {
			e.printStackTrace();
			return null;
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
			return null;
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Bytes;

	}

	/**
	 * Returns the first element matching the '//'-prefixed path, or null when nothing matches or
	 * the expression is invalid; most parse methods below locate every value through this call.
	 */
	public static Node getNode(Document document, String strPath) {
		Node node = null;

		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		String strSetp = "/";
		strSetp += strPath;
		try {
			node = (Node) path.evaluate(strSetp, document, XPathConstants.NODE);
		} catch (XPathExpressionException ex) {
		}
		return node;
	}

	/**
	 * Get the child nodes of the first node matching the path
	 * 
	 * @param document
	 *            an xml document
	 * @param strPath
	 *            the path of the parent node of list
	 * @return the child nodes, or null if nothing matches
	 */
	public static NodeList getNodeList(Document document, String strPath) {
		NodeList node = null;

		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		String strSetp = "/";
		strSetp += strPath;
		try {
			node = (NodeList) path.evaluate(strSetp, document, XPathConstants.NODESET);
			// Only the first match is used; its child list also includes text nodes, such as
			// whitespace between tags in parsed input, which parseNodeList then records under the
			// name '#text'.
			if (node != null && node.item(0) != null)
				return node.item(0).getChildNodes();
		} catch (XPathExpressionException ex) {
		}

		return null;
	}

	/**
	 * Set XmlNodeValue
	 */

	public static void setXmlNodeValue(Document document, String strPath, String strValue) {
		// Splitting a path that starts with '/' yields an empty first entry, so the loop starts at
		// index 1. Example: '/Root/Client/Playback/FileName' gives Root, Client, Playback,
		// FileName, and the XPath grows as '//Root', '//Root/Client' and so on; each missing step
		// is created under the previous one.
		String[] arrayElement = strPath.split("/");
		Element eleChild = null;
		// For a fresh document this is null; the first loop pass replaces it with the Root
		// element, whether found or created.
		Element eleParent = document.getDocumentElement();

		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		String strSetp = "/";

		for (int i = 1; i < arrayElement.length; i++) {
			strSetp += "/" + arrayElement[i];
			try {
				eleChild = (Element) path.evaluate(strSetp, document, XPathConstants.NODE);
				if (eleChild == null) {
					eleChild = document.createElement(arrayElement[i]);

					// Only the final path step receives strValue; intermediate elements created
					// here stay without text.
					if (i + 1 == arrayElement.length)
						eleChild.appendChild(document.createTextNode(strValue));

					// A Document holds only one element child, so every path used on one document
					// must start with the same first step.
					if (i == 1) {
						document.appendChild(eleChild);
						eleParent = eleChild;
					} else {
						eleParent.appendChild(eleChild);
						eleParent = eleChild;
					}
				} else {

					// An existing final element has its first child's value replaced; the text
					// node is reused, not appended.
					if (i + 1 == arrayElement.length)
						eleChild.getFirstChild().setNodeValue(strValue);
					eleParent = eleChild;
				}
			} catch (XPathExpressionException ex) {

				// If the expression cannot be compiled, a bare element without text is appended
				// and the walk continues from it.
				eleChild = document.createElement(arrayElement[i]);

				eleParent.appendChild(eleChild);

				eleParent = eleChild;

			}
		}
	}

	/**
	 * Set XmlNodeEmpty
	 */

	public static void setXmlNodeEmpty(Document document, String strPath) {
		// Same walk as setXmlNodeValue, creating missing elements, but it never writes text, and
		// an element that already exists keeps whatever text it has.
		String[] arrayElement = strPath.split("/");
		Element eleChild = null;
		Element eleParent = document.getDocumentElement();

		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		String strSetp = "/";

		for (int i = 1; i < arrayElement.length; i++) {
			strSetp += "/" + arrayElement[i];
			try {
				eleChild = (Element) path.evaluate(strSetp, document, XPathConstants.NODE);
				if (eleChild == null) {
					eleChild = document.createElement(arrayElement[i]);

					if (i == 1) {
						document.appendChild(eleChild);
						eleParent = eleChild;
					} else {
						eleParent.appendChild(eleChild);
						eleParent = eleChild;
					}
				} else {
					eleParent = eleChild;
				}
			} catch (XPathExpressionException ex) {

				eleChild = document.createElement(arrayElement[i]);

				eleParent.appendChild(eleChild);
				eleParent = eleChild;

			}
		}
	}

	/**
	 * Remove Xml node
	 */

	public static void removeXmlNode(Document doc, String strPath) {
		// Walks the path like setXmlNodeValue and removes the first element matching the full path
		// from the element matched at the step before. Example '/Root/A/B': Root, then A become
		// eleParent, then B is removed from A. Missing steps are only logged; a DOMException, such
		// as when the match is not a child of eleParent, is logged and the loop continues.
		String[] arrayElement = strPath.split("/");
		Element eleChild = null;
		Element eleParent = doc.getDocumentElement();

		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();
		String strSetp = "/";

		for (int i = 1; i < arrayElement.length; i++) {
			strSetp += "/" + arrayElement[i];
			try {
				eleChild = (Element) path.evaluate(strSetp, doc, XPathConstants.NODE);
				if (eleChild == null) {
					LogUtil.d(" eleChild == null");
				} else {
					if (i + 1 == arrayElement.length)
						eleParent.removeChild(eleChild);
					else
						eleParent = eleChild;
				}
			} catch (XPathExpressionException ex) {
				LogUtil.d(" removeXmlNode XPathExpressionException");
			} catch (DOMException e) {
				LogUtil.d(" removeXmlNode DOMException");
			} catch (Exception e) {
				LogUtil.d(" removeXmlNode Exception");
			}
		}
	}

	/**
	 * 建立Alive XML並轉成位元組
	 * 
	 * @param strIndex
	 * @return
	 */

	public static byte[] alive(String strIndex) {
		byte[] xmlBytes;
		Document doc;
		try {
			doc = getDocument();
			// The root element Alive holds 'S32,' + strIndex + ',' + strIndex + '|' + strIndex,
			// the same form setS32XmlValue writes; strIndex '5' gives <Alive>S32,5,5|5</Alive>,
			// serialized without a declaration.
			setXmlNodeValue(doc, "/Alive", "S32," + strIndex + "," + strIndex + "|" + strIndex);
			String xmlString = null;
			try {
				Properties properties = new Properties();
				properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

				// 取得轉換器
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperties(properties);

				OutputStream output = new ByteArrayOutputStream();

				// 輸出XML內容至output中
				StreamResult result = new StreamResult(output);

				DOMSource domSource = new DOMSource(doc.getDocumentElement());
				transformer.transform(domSource, result);

				xmlString = output.toString();
			} catch (DOMException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			xmlBytes = xmlString.toString().getBytes("UTF8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return xmlBytes;
	}

	/**
	 * 解析string的結果字串
	 * 
	 * @param strLabel
	 * @return
	 */
	public static String getStrResult(String strLabel) {
		if (strLabel == null) {
			return "";
		} else {
			// Returns the text after the single '|'. Example: 'S32,0,255|29' gives '29'.
			// String.split drops trailing empty strings, so 'STR,0|' splits into one part and
			// yields ''. Input with two or more '|' also yields '', as does null.
			String[] arrayPara = strLabel.split("\\|");
			if (arrayPara.length == 2) {
				return arrayPara[1];
			}
			// 假如只有單一參數, 且結尾字串為| 則回傳空字串
			else if (arrayPara.length == 1 && strLabel.endsWith("|")) {
				return "";
			} else {
				return "";
			}
		}
	}

	/**
	 * 解析string的結果字串
	 * 
	 * @param mapLabel
	 * @param strKey
	 * @return
	 */
	public static String getStrResult(HashMap<String, String> mapLabel, String strKey) {

		// Returns '' for a null map, a null key, an absent key or a null value; otherwise applies
		// the same '|' rule as the one-argument getStrResult.
		if (mapLabel == null || strKey == null)
			return "";
		String strResult = "";

		if (mapLabel.containsKey(strKey)) {

			String strLabel = mapLabel.get(strKey);
			if (strLabel == null)
				return "";
			String[] arrayPara = strLabel.split("\\|");
			if (arrayPara.length == 2) {
				return arrayPara[1];
			}
			// 假如只有單一參數, 且結尾字串為| 則回傳空字串
			else if (arrayPara.length == 1 && strLabel.endsWith("|")) {
				return "";
			} else {
				return "";
			}

		}

		return strResult;

	}

	/**
	 * 解析s32 的結果字串
	 * 
	 * @param strLabele
	 * @return
	 */
	public static int getS32Value(String strLabele) {
		// Parses the part after '|' as a decimal int; empty, absent or non-numeric values all give
		// 0, so a result of 0 cannot be told apart from failure here.
		String strValue = getStrResult(strLabele);
		int s32Num = 0;
		if (strValue != null) {
			try {
				s32Num = Integer.parseInt(strValue);
			} catch (NumberFormatException e) {
			}
		}
		return s32Num;
	}

	/**
	 * 處理xml node 的字串結果解析
	 * 
	 * @param node
	 * @return
	 */

	public static int getS32Result(Node node) {
		// Reads the element's text through getLabelResult and parses the value after '|'; a null
		// node gives null there and therefore 0 here.
		String LabelValue = "";
		int s32Num = 0;
		LabelValue = getLabelResult(node);
		if (LabelValue != null) {
			try {
				s32Num = Integer.parseInt(LabelValue);
			} catch (Exception e) {
			}
		}
		return s32Num;
	}

	/**
	 * 取得字串的前標籤
	 * 
	 * @param strLabel
	 * @return
	 */
	public static String getXmlStrPrefix(String strLabel) {
		// Returns the type prefix before '|', e.g. 'STR,5' for 'STR,5|hello'; text with no '|' is
		// returned whole, and null or more than one '|' gives null.
		if (strLabel != null) {
			String[] arrayPara = strLabel.split("\\|");
			if (arrayPara.length == 2 || arrayPara.length == 1) {
				return arrayPara[0];
			}
		}
		return null;
	}

	/**
	 * 取得enum, bol, s32 的結果, 無法解析時回傳-12
	 * 
	 * @param node
	 * @return
	 */
	public static int getResultValue(Node node) {
		// Unlike getS32Result, failure yields -12, not 0: a missing node, no text, no single '|'
		// or a non-numeric value all give -12. Enum text such as 'ENU,Off,On|On' also gives -12
		// because its value is not a number.
		String strValue = getResult(node);
		int s32Num = -12;
		if (strValue != null) {
			try {
				s32Num = Integer.parseInt(strValue);
			} catch (NumberFormatException e) {
			}
		}
		return s32Num;
	}

	/**
	 * 取得s32設定最小值
	 * 
	 * @param node
	 * @return min value
	 */
	public static int getResultMinValue(Node node) {
		// Splits on ',' and '|' together: 'S32,0,255|29' gives four parts, and 'S32,0,255|' gives
		// three since the trailing empty string is dropped; either way index 1, here 0, is the
		// minimum. Any other part count returns 0. The node must be non-null, and a non-numeric
		// bound makes Integer.parseInt throw.
		int s32Num = 0;
		Node nodeFirst = node.getFirstChild();
		if (nodeFirst != null) {
			String strLabel = nodeFirst.getNodeValue();
			if (strLabel != null) {
				String[] arrayPara = strLabel.split(",|\\|");
				if (arrayPara.length == 4 || arrayPara.length == 3) {
					s32Num = Integer.parseInt(arrayPara[1]);
				}
			}
		}
		return s32Num;
	}

	/**
	 * 取得s32設定最大值
	 * 
	 * @param node
	 * @return max value
	 */
	public static int getResultMaxValue(Node node) {
		// Same split as getResultMinValue, taking index 2, so 'S32,0,255|29' gives 255.
		int s32Num = 0;
		Node nodeFirst = node.getFirstChild();
		if (nodeFirst != null) {
			String strLabel = nodeFirst.getNodeValue();
			if (strLabel != null) {
				String[] arrayPara = strLabel.split(",|\\|");
				if (arrayPara.length == 4 || arrayPara.length == 3) {
					s32Num = Integer.parseInt(arrayPara[2]);
				}
			}
		}
		return s32Num;
	}

	/**
	 * 取得bol值
	 * 
	 * @param node
	 * @return true or false
	 */
	public static boolean getResultBoolValue(Node node) {
		// Only the value 'T' gives true; 'F', any other value, or a missing node gives false.
		// setBolXmlValue writes the matching 'BOL|T' or 'BOL|F'.
		boolean bIsTrue = false;
		String strValue = getResult(node);
		if (strValue != null) {
			if (strValue.equals("T")) {
				bIsTrue = true; 
			} else if (strValue.equals("F")) {
				bIsTrue = false;
			}
		}
		return bIsTrue;
	}

	/**
	 * 取得enum, bol及 s32 的結果
	 * 
	 * @param node
	 * @return 解析標籤後剩下的結果值
	 */
	public static String getResult(Node node) {
		// Returns the raw text after '|' without parsing, e.g. 'On' for 'ENU,Off,On|On'. It is
		// null when the node or its first child is missing or the text does not split into exactly
		// two parts, so an empty value like 'STR,0|' gives null here where getStrResult gives ''.
		String strResult = null;
		if (node != null) {
			Node nodeFirst = node.getFirstChild();
			if (nodeFirst != null) {
				String strLabel = nodeFirst.getNodeValue();
				if (strLabel != null) {
					String[] arrayPara = strLabel.split("\\|");
					if (arrayPara.length == 2) {
						return arrayPara[1];
					}
				}
			}
		}
		return strResult;
	}

	/**
	 * 取的字串長度
	 * 
	 * @param node
	 * @return
	 */
	public static int getResultStrLen(Node node) {
		// Reads the declared length field: 'STR,5|hello' splits into three parts and 'STR,0|' into
		// two, and index 1 is returned in both cases. Other part counts give 0. The number comes
		// from the text, not from measuring the value.
		Node nodeFirst = node.getFirstChild();
		int s32StrLen = 0;
		if (nodeFirst != null) {
			String strLabel = nodeFirst.getNodeValue();
			if (strLabel != null) {
				String[] arrayPara = strLabel.split(",|\\|");
				if (arrayPara.length == 3 || arrayPara.length == 2) {
					s32StrLen = Integer.parseInt(arrayPara[1]);
				}
			}
		}
		return s32StrLen;
	}

	/**
	 * 處理xml node 的字串解析
	 * 
	 * @param object
	 *            Node or String的XML 字串
	 * @return 回傳解析後的字串, 其他型別回傳null
	 */
	public static String getLabelResult(Object object) {
		// Accepts a DOM Element, whose first child's text is used, or a String; both go through
		// getStrResult and so return '' rather than null for text without a single value. A null
		// argument or any other type returns null.
		String LabelValue = null;
		if (object != null) {
			if (object instanceof Element) {
				Node node = (Node) object;
				String strLabel = node.getFirstChild().getNodeValue();
				LabelValue = getStrResult(strLabel);
			} else if (object.getClass().getSimpleName().equals("String")) {
				String strLabel = (String) object;
				LabelValue = getStrResult(strLabel);
			}
		}
		return LabelValue;
	}

	/**
	 * 取出字串標籤的結果
	 * 
	 * @param strLabel
	 * @return UTF或GBA類型時, 將16進制編碼的字串轉換後回傳
	 */
	public static String getStrLabelWithCode(String strLabel) {
		// Splits 'TYPE,...|value'. For type UTF the value goes to StringUtil.HexStringToFormatCode
		// with UTF-8, for GBA with GB2312, and any other type returns the value unchanged. Text
		// that does not split into exactly two parts, including an empty value, returns null.
		String strResult = null;
		if (strLabel == null) {
			return null;
		} else {

			String[] arrayPara = strLabel.split("\\|");
			if (arrayPara != null && arrayPara.length == 2) {
				String[] arrayType = arrayPara[0].split(",");
				String strType = arrayType[0];
				strResult = arrayPara[1];
				if (strType.equals("UTF")) {
					strResult = StringUtil.HexStringToFormatCode(arrayPara[1],"UTF-8");
				} else if (strType.equals("GBA")) {
					strResult = StringUtil.HexStringToFormatCode(arrayPara[1],"GB2312");
				}
			} else {
				return null;
			}

		}

		return strResult;
	}

	// 解析第三層目錄

	public static String getThirdLabel(Document document) {
		// Returns the tag name of the first child of Root/Client; the absolute '/Root/Client'
		// expression requires Root to be the document element. A leading text child reports the
		// name '#text'.
		String strLabel = null;
		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath path = xpfactory.newXPath();

		try {
			Node node = (Node) path.evaluate("/Root/Client", document, XPathConstants.NODE);
			if (node != null) {
				strLabel = node.getFirstChild().getNodeName();

			}
		} catch (XPathExpressionException ex) {

		}
		return strLabel;
	}
	public static String getSecondLabel(Document document) {
		// Returns the name of Root's first child, or null when the document element is not Root or
		// Root has no children.
		String strLabel = null;
		XPathFactory xpFactory = XPathFactory.newInstance();
		XPath path = xpFactory.newXPath();

		try {
			Node node = (Node) path.evaluate("/Root", document, XPathConstants.NODE);
			if (node != null&&node.getFirstChild()!=null)
				strLabel = node.getFirstChild().getNodeName();
		} catch (XPathExpressionException ex) {

		}
		return strLabel;
	}
	public static String[] getXmlLabel(Document document) {
		// Follows the first-child chain three levels down from the document element and returns
		// the names, e.g. {'Root','Home','AreaList'}. A level whose first child is not an element,
		// such as leading whitespace text, stops the chain and leaves the remaining entries null.
		String[] arrayLable = new String[3];

		Element element_1 = document.getDocumentElement();
		if (element_1 != null) {
			arrayLable[0] = element_1.getNodeName();
			if (element_1.getChildNodes() != null && element_1.getChildNodes().getLength() > 0) {
				Node node = element_1.getChildNodes().item(0);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element_2 = (Element) node;
					if (element_2 != null) {
						arrayLable[1] = element_2.getNodeName();
						if (element_2.getChildNodes() != null && element_2.getChildNodes().getLength() > 0) {
							Node node3 = element_2.getChildNodes().item(0);
							if (node3.getNodeType() == Node.ELEMENT_NODE) {
								Element element_3 = (Element) node3;
								if (element_3 != null) {
									arrayLable[2] = element_3.getNodeName();
								}
							}
						}
					}
				}
			}
		}
		return arrayLable;
	}

	public static String getAlarmId(Document document) {
		// Returns the value after '|' of the first Aid element under Root/Alarm/Info, or '' when
		// the element is absent or its text has no single value.
		String strAlarmId = "";

		String strLabelAlarmId = getXmlNodeValue(document, "/Root/Alarm/Info/Aid");
		strAlarmId = getStrResult(strLabelAlarmId);

		return strAlarmId;
	}

	public static byte[] root() {
		byte[] xmlBytes;

		try {
			Document document = getDocument();

			// The result is a document holding only an empty Root element, serialized without a
			// declaration.
			setXmlNodeEmpty(document, "/Root");
			String strXml = getXml(new DOMSource(document.getDocumentElement()));
			xmlBytes = strXml.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		return xmlBytes;
	}

	public static byte[] playbackOpen(String strFileName, int s32Offset) {
		byte[] xmlBytes;

		try {
			Document document = getDocument();

			// The length field is the byte count from String.getBytes() in the platform default
			// charset, e.g. 'a.mp4' gives 'STR,5|a.mp4'. Elements are created in call order, so
			// FileName, Offset, Ctrl and Err appear under Playback in that order.
			setXmlNodeValue(document, "/Root/Client/Playback/FileName",
					"STR," + strFileName.getBytes().length + "|" + strFileName);
			// Offset uses the fixed bounds 0,0 with s32Offset as the value, e.g. 300 gives
			// 'S32,0,0|300'.
			setXmlNodeValue(document, "/Root/Client/Playback/Offset", "S32," + "0,0|" + s32Offset);
			setXmlNodeValue(document, "/Root/Client/Playback/Ctrl", "TYP," + "OpenV" + "|0");
			// An empty Err element goes last, the same layout setSimplePara and
			// createThreeNodeWithPara build.
			setXmlNodeEmpty(document, "/Root/Client/Playback/Err");

			String strXml = getXml(new DOMSource(document.getDocumentElement()));
			xmlBytes = strXml.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		return xmlBytes;
	}

	public static byte[] playbackClose() {
		byte[] xmlBytes;

		try {
			Document document = getDocument();

			// Sends an empty file name 'STR,0|', a zero offset and Ctrl 'TYP,CloseV|1', in the
			// same element order as playbackOpen.
			setXmlNodeValue(document, "/Root/Client/Playback/FileName", "STR," + "0" + "|");
			setXmlNodeValue(document, "/Root/Client/Playback/Offset", "S32," + "0,0|0");
			setXmlNodeValue(document, "/Root/Client/Playback/Ctrl", "TYP," + "CloseV" + "|1");
			setXmlNodeEmpty(document, "/Root/Client/Playback/Err");

			String strXml = getXml(new DOMSource(document.getDocumentElement()));
			xmlBytes = strXml.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		return xmlBytes;
	}

	/**
	 * /Root/Client/GetPlaybackList
	 * 
	 * @param document
	 * @return
	 */
	public static StructList paraPlaybackList(Document document) {
		String FileName = "/FileName";
		String Size = "/Size";
		String TimeS = "/TimeS";
		String TimeE = "/TimeE";
		Node nodeTotal = null;
		Node nodeFileName = null;
		Node nodeSize = null;
		Node nodeTimeS = null;
		Node nodeTimeE = null;
		StructList stList = new StructList();
		List<Object> listZone = new ArrayList<Object>();

		// Total and Offset fall back to 0 when their elements are missing, since getS32Result
		// treats a null node that way.
		nodeTotal = getNode(document, "/Root/Client/GetPlaybackList/Total");
		int s32Total = getS32Result(nodeTotal);
		stList.setTotal(s32Total);

		Node nodeOffset = getNode(document, "/Root/Client/GetPlaybackList/Offset");
		int s32Offset = getS32Result(nodeOffset);
		stList.setOffset(s32Offset);

		// Entries here are named List0, List1 and so on directly under GetPlaybackList, with the
		// count in ListN, unlike the L0/Ln layout the other list parsers read.
		Node listN = getNode(document, "/Root/Client/GetPlaybackList/ListN");
		if (listN != null) {
			int s32Count = getS32Result(listN);
			// Each field is the value after '|' via getLabelResult, and a missing field element
			// leaves that field null. Example: ListN 'S32,0,255|2' reads List0 and List1.
			for (int i = 0; i < s32Count; i++) {
				nodeFileName = getNode(document, "/Root/Client/GetPlaybackList/List" + i + FileName);
				nodeSize = getNode(document, "/Root/Client/GetPlaybackList/List" + i + Size);
				nodeTimeS = getNode(document, "/Root/Client/GetPlaybackList/List" + i + TimeS);
				nodeTimeE = getNode(document, "/Root/Client/GetPlaybackList/List" + i + TimeE);

				StructPlaybackFile stPlayBackFile = new StructPlaybackFile();
				stPlayBackFile.setFileName(getLabelResult(nodeFileName));
				stPlayBackFile.setSize(getLabelResult(nodeSize));
				stPlayBackFile.setTimeS(getLabelResult(nodeTimeS));
				stPlayBackFile.setTimeE(getLabelResult(nodeTimeE));
				listZone.add(stPlayBackFile);

			}
			stList.setList(listZone);
		}else {
			Log.d(TAG, "listN == null");
		}
		LogUtil.d(stList.toString());
		return stList;
	}

	/***
	 * 根據透層的標籤, 取出最底層所有資料節點 Parase Third Lable 只針對底下notype type, 且沒有Ln的
	 **/
	public static HashMap<String, String> parseThird(Document document) {
		// Takes the document element's first child and that child's first child, the third level
		// such as Root/Home/AreaList, and maps each of its children's names to their raw text,
		// type prefix included. It always reads that first branch whatever labels the caller uses;
		// empty elements map to null and a repeated name keeps the last value.
		HashMap<String, String> mapHabel = new HashMap<String, String>();
		Element root = document.getDocumentElement();
		Node node = root.getChildNodes().item(0).getFirstChild();

		NodeList thirdList = node.getChildNodes();
		for (int i = 0; i < thirdList.getLength(); i++) {
			String strLabel = thirdList.item(i).getNodeName();
			String strValue = null;
			if (thirdList.item(i).getFirstChild() != null)
				strValue = thirdList.item(i).getFirstChild().getNodeValue();
			mapHabel.put(strLabel, strValue);
		}

		return mapHabel;
	}
	/**
	 * Parse second label
	 */
	public static HashMap<String, String> parseSecond(Document document) {
		// Same mapping one level higher: the children of the document element's first child, with
		// raw text values.
		HashMap<String, String> mapHabel = new HashMap<String, String>();
		Element root = document.getDocumentElement();
		Node node = root.getChildNodes().item(0);

		NodeList thirdList = node.getChildNodes();
		for (int i = 0; i < thirdList.getLength(); i++) {
			String strLabel = thirdList.item(i).getNodeName();
			String strValue = null;
			if (thirdList.item(i).getFirstChild() != null)
				strValue = thirdList.item(i).getFirstChild().getNodeValue();
			mapHabel.put(strLabel, strValue);
		}

		return mapHabel;
	}
	/**
	 * parae first label
	 */
	public static HashMap<String, String> parseFirst(Document document) {
		// Maps each direct child of the document element to its first child's node value; a child
		// whose first child is an element maps to null, since DOM elements have a null node value.
		HashMap<String, String> mapHabel = new HashMap<String, String>();
		Element root = document.getDocumentElement();
		NodeList secondList = root.getChildNodes();

		for (int i = 0; i < secondList.getLength(); i++) {
			String strLabel = secondList.item(i).getNodeName();
			String strValue = null;
			if (secondList.item(i).getFirstChild() != null)
				strValue = secondList.item(i).getFirstChild().getNodeValue();
			mapHabel.put(strLabel, strValue);
		}

		return mapHabel;
	}

	public static byte[] setSimplePara(String strSecondLabel, String strThirdLabel, HashMap<String, String> mapLabel,
			String[] arrayLabel) {
		byte[] xmlBytes = null;
		Document doc;
		try {
			doc = getDocument();

			// if null , insert the label into hashmap
			if (arrayLabel != null) {
				for (int i = 0; i < arrayLabel.length; i++) {
					if (!mapLabel.containsKey(arrayLabel[i])) {
						mapLabel.put(arrayLabel[i], null);
					}
				}
			}

			// HashMap iteration order is unspecified, so the children under the third label appear
			// in no fixed order; Err is added after the loop and so comes last unless the map
			// already holds an Err key.
			Iterator<Map.Entry<String, String>> iter = mapLabel.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String strKey = entry.getKey();
				String strValue = entry.getValue();
				if (strValue != null) {
					// Example with second 'Home', third 'AddZone', key 'AreaNo' and value
					// 'S32,0,255|29': creates /Root/Home/AddZone/AreaNo holding that text.
					setXmlNodeValue(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" + strKey, strValue);
				} else {
					setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/" + strKey);
				}
			}
			setXmlNodeEmpty(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
			
			String strXml = getXml(new DOMSource(doc.getDocumentElement()));
			xmlBytes = strXml.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return xmlBytes;
	}

	/**
	 * setContent
	 * 
	 * @param strSecondLabel
	 * @param strThirdLabel
	 * @param mapLabel
	 *            : fill the content of label
	 * @param resId
	 *            : use for insert the no-exist node when set device parameter
	 * @return
	 */
	public static byte[] setSimplePara(String strSecondLabel, String strThirdLabel, HashMap<String, String> mapLabel,
			final int resId) {
		// Loads the label list from a string-array resource through the application context, then
		// builds the request as the array overload does.
		String[] ArrayLabel = MaApplication.getContext().getResources().getStringArray(resId);
		return setSimplePara(strSecondLabel, strThirdLabel, mapLabel, ArrayLabel);

	}

	/**
	 * 解析parseMuxData 相關的XML 最外層標籤固定為Total, Offset Typical List Structure:
	 * /Root/Rmux/0(任意標籤)/Ln/L0(任意標籤層)
	 * 
	 * @param strThirdLabel
	 *            : return the hashmap in the ThirdLabel
	 **/
	public static StructMuxData parseMuxDataThird(Document doc, String strSecondLabel, String strThirdLabel) {
		// Returns null when /Root/second/third is absent. Otherwise the label map comes from
		// parseThird, which reads the document's first third-level element rather than the named
		// one, the list fields come from parseListDataThirdLabel, and the error number from
		// getErrNo.
		StructMuxData stData = null;
		Node nodeList = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel);
		if (nodeList != null) {
			stData = new StructMuxData();
			HashMap<String, String> mapLabel = parseThird(doc);
			if (mapLabel != null) {
				stData.setMapLabel(mapLabel);
			}
			StructMuxList stStructMuxList = parseListDataThirdLabel(doc, strSecondLabel, strThirdLabel);
			stData.setMuxList(stStructMuxList);
			Node nodeErr = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
			if (nodeErr != null) {
				// getErrNo gives 0 for '00', the parsed number otherwise, and -1 when Err has no
				// value after '|'; with no Err element the StructMuxData error number is left as
				// constructed.
				int s32ErrNo = getErrNo(nodeErr);
				stData.setErrNo(s32ErrNo);
			}

		}
		return stData;
	}

	/**
	 * 解析parseMuxData 相關的XML 最外層標籤固定為Total, Offset Typical List Structure:
	 * /Root/Rmux/0(任意標籤)/Ln/L0(任意標籤層)/*(內部標籤)
	 * 
	 * @param strSecondLabel
	 *            :means the second label
	 * @param strThirdLabel
	 *            : means the last one Lable, include /L0node-/Ln1L0-/Total
	 **/
	public static StructMuxData parseMuxDataFour(Document doc, String strSecondLabel, String strThirdLabel) {
		// Same steps as parseMuxDataThird, but list entries are parsed by parseListDataFourLabel
		// into one map per L element instead of one string each.
		StructMuxData stData = null;
		Node nodeList = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel);
		if (nodeList != null) {
			stData = new StructMuxData();
			HashMap<String, String> mapLabel = parseThird(doc);
			if (mapLabel != null) {
				stData.setMapLabel(mapLabel);
			}
			StructMuxList stStructMuxList = parseListDataFourLabel(doc, strSecondLabel, strThirdLabel);
			stData.setMuxList(stStructMuxList);
			Node nodeErr = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
			if (nodeErr != null) {
				int s32ErrNo = getErrNo(nodeErr);
				stData.setErrNo(s32ErrNo);
			}

		}
		return stData;
	}

	/**
	 * Returns -1 for a null node or a missing value, 0 for '00', and otherwise getResultValue,
	 * which gives the number or -12 when it is not numeric. Example: 'S32,0,255|3' gives 3.
	 */
	public static int getErrNo(Node nodeErr) {
		int s32ErrNo = -1;
		if (nodeErr != null) {
			if (getResult(nodeErr) != null) {
				if (getResult(nodeErr).equals("00")) {
					s32ErrNo = 0;
				} else {
					s32ErrNo = getResultValue(nodeErr);
				}
			}
		}
		return s32ErrNo;
	}

	// Data Structure StructMuxList
	public static StructMuxList parseListDataThirdLabel(Document doc, String strSecondLabel, String strThirdLabel) {
		// Returns null if any argument is null. Total and Offset are set only when present; Ln
		// gives the entry count and each L<i> adds its raw text, prefix included. Missing L
		// elements are skipped, and an Ln that is absent, zero or non-numeric (-12) adds none. Err
		// is stored as the raw value after '|'.
		Node node = null;

		StructMuxList stData = null;
		if (doc != null && strSecondLabel != null && strThirdLabel != null) {
			stData = new StructMuxList();
			node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Total");
			if (node != null)
				stData.setTotal(getResultValue(node));
			node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Offset");
			if (node != null)
				stData.setOffset(getResultValue(node));

			node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Ln");
			if (node != null) {
				int s32Count = getResultValue(node);
				for (int i = 0; i < s32Count; i++) {
					node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/L" + i);
					if (node != null) {
						String strValue = null;
						if (node.getFirstChild() != null)
							strValue = node.getFirstChild().getNodeValue();
						stData.getStringData().add(strValue);
					}
				}
			}

			node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
			if (node != null)
				stData.setErrNum(getResult(node));

		}

		return stData;
	}

	// Data Structure StructMuxList
	public static StructMuxList parseListDataFourLabel(Document doc, String strSecondLabel, String strThirdLabel) {
		// Like parseListDataThirdLabel, but each L<i> is read with getNodeList and turned by
		// parseNodeList into a map from child name to raw text, e.g. L0 with AreaNo and Name
		// children gives {AreaNo=..., Name=...}. The label data list is set only when Ln exists.
		Node node = null;
		StructMuxList stMuxList = null;
		if (doc != null && strSecondLabel != null && strThirdLabel != null) {
			List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();

			stMuxList = new StructMuxList();
			node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Total");
			if (node != null)
				stMuxList.setTotal(getResultValue(node));

			node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Offset");
			if (node != null)
				stMuxList.setOffset(getResultValue(node));

			node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Ln");
			if (node != null) {
				int s32Count = getResultValue(node);
				for (int i = 0; i < s32Count; i++) {
					NodeList nodeList = getNodeList(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/L" + i);
					if (nodeList != null) {
						HashMap<String, String> mapLabel = parseNodeList(nodeList);
						if (mapLabel != null)
							listZone.add(mapLabel);
					}
				}
				stMuxList.setLabelData(listZone);
			}
			node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
			if (node != null)
				stMuxList.setErrNum(getResult(node));

		}
		return stMuxList;

	}

	// Data Structure StructMuxList
	// 1st layer :Ln List
	public static StructMuxList parseListDataFourLabelLn(Document doc, String strSecondLabel, String strThirdLabel) {
		// Performs the same steps as parseListDataFourLabel and returns the same result shape.
		Node node = null;
		StructMuxList stData = null;
		if (doc != null && strSecondLabel != null && strThirdLabel != null) {
			List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();

			stData = new StructMuxList();
			node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Total");
			if (node != null)
				stData.setTotal(getResultValue(node));

			node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Offset");
			if (node != null)
				stData.setOffset(getResultValue(node));

			node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Ln");
			if (node != null) {
				int s32Count = getResultValue(node);
				for (int i = 0; i < s32Count; i++) {
					NodeList nodeList = getNodeList(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/L" + i);
					if (nodeList != null) {
						HashMap<String, String> mapLabel = parseNodeList(nodeList);
						if (mapLabel != null)
							listZone.add(mapLabel);
					}
				}
				stData.setLabelData(listZone);
			}
			node = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
			if (node != null)
				stData.setErrNum(getResult(node));

		}
		return stData;

	}

	// 解析一般第三層返回, 比對是否設定成功
	public static boolean parseSetIsSuccess(Document doc, String strSecondLabel, String strThirdLabel) {
		// True only when the first Err under /Root/second/third has the exact value '00' after
		// '|'; a missing Err or any other value, including '0', gives false.
		boolean bIsSuccess = false;
		Node ErrN = getNode(doc, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
		if (ErrN != null) {

			String strXmlResult = getResult(ErrN);
			if (strXmlResult != null) {
				if (strXmlResult.equals("00")) {
					bIsSuccess = true;
				}
			}

		}
		return bIsSuccess;
	}

	/** 解析xml list 資料到 hashmap裡 */
	public static HashMap<String, String> parseNodeList(NodeList nodelist) {
		// Returns null only for a null list; otherwise every child, text nodes included, maps its
		// name to its first child's node value, null when empty, and later duplicates overwrite
		// earlier ones.
		HashMap<String, String> mapHabel = null;
		if (nodelist == null) {
			return mapHabel;
		} else {
			mapHabel = new HashMap<String, String>();
			for (int i = 0; i < nodelist.getLength(); i++) {
				String strLabel = nodelist.item(i).getNodeName();
				String strValue = null;
				if (nodelist.item(i).getFirstChild() != null)
					strValue = nodelist.item(i).getFirstChild().getNodeValue();
				mapHabel.put(strLabel, strValue);
			}
		}
		return mapHabel;
	}

	/**
	 * Returns the option names of an ENU value. Example: 'ENU,Off,On,Auto|On' splits into
	 * 'ENU,Off,On,Auto' and 'On', then drops the leading 'ENU' to give {Off, On, Auto}. Null is
	 * returned for empty input, no single '|', another type or no options.
	 */
	public static String[] getEnumResultArray(String xmlInput) {
		if (xmlInput == null || xmlInput.equals("")) {
			return null;
		} else {
			String[] arrayPara = xmlInput.split("\\|");
			if (arrayPara.length == 2) {
				String[] arrayEnum = arrayPara[0].split(",");
				if (arrayEnum != null && arrayEnum.length > 1 && arrayEnum[0] != null && arrayEnum[0].equals("ENU")) {
					String[] NewArrayEnum = new String[arrayEnum.length - 1];
					for (int i = 0; i < NewArrayEnum.length; i++) {
						NewArrayEnum[i] = arrayEnum[i + 1];
					}
					return NewArrayEnum;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * Returns the zero-based position of the selected value among the options. Example:
	 * 'ENU,Off,On,Auto|Auto' matches at index 3 of the split prefix, giving 2. A value not in the
	 * list, or input getEnumResultArray rejects, gives -1; duplicate options resolve to the first.
	 */
	public static int getEnumSelectPos(String xmlInput) {
		int s32Pos = -1;
		if (xmlInput == null || xmlInput.equals("")) {
			return s32Pos;
		} else {
			String[] arrayPara = xmlInput.split("\\|");
			if (arrayPara.length == 2) {
				String SelectString = arrayPara[1];
				String[] arrayEnum = arrayPara[0].split(",");
				if (SelectString == null || arrayEnum == null || arrayEnum.length < 2 || arrayEnum[0] == null
						|| !arrayEnum[0].equals("ENU")) {
					return s32Pos;
				}
				for (int i = 1; i < arrayEnum.length; i++) {
					if (arrayEnum[i] != null && arrayEnum[i].equals(SelectString)) {
						s32Pos = i - 1;
						break;
					}
				}
			} else {
				return s32Pos;
			}
		}
		return s32Pos;
	}

	/**
	 * parse app scene List
	 * 
	 * @param doc
	 * @return Struct Scene List
	 */
	public static List<StructScene> parseSceneList(Document doc) {
		// Reads ScenceList entries L0 to L(n-1) under /Root/Home, filling ScenceNo, Type and
		// ControlMode as numbers and Name as raw text; other children are ignored. A missing Ln or
		// Ln value returns an empty list. A count that is not a decimal integer makes
		// Integer.parseInt throw, and each L<i> must exist since its child list is used without a
		// null check.
		List<StructScene> listScene = new ArrayList<StructScene>();
		NodeList nodeList = null;
		Node listN = getNode(doc, "/Root/Home/ScenceList/Ln");
		if (listN != null) {
			String strCount = getResult(listN);
			if (strCount != null) {
				int s32Count = Integer.parseInt(strCount);
				for (int i = 0; i < s32Count; i++) {
					nodeList = getNodeList(doc, "/Root/Home/ScenceList/L" + i);
					StructScene stScene = new StructScene();
					for (int j = 0; j < nodeList.getLength(); j++) {
						if (nodeList.item(j).getNodeName().equals("ScenceNo")) {
							stScene.setScenceNo(getResultValue(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("Type")) {
							stScene.setScenceType(getResultValue(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("Name")) {
							stScene.setScenceName(getResult(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("ControlMode")) {
							stScene.setScenceMode(getResultValue(nodeList.item(j)));
						}
					}
					listScene.add(stScene);
				}
			} else {
				return listScene;
			}
		} else {
			return listScene;
		}
		return listScene;
	}

	/**
	 * Parse All Device Info Action List
	 * 
	 * @param doc,strThirdLabel:Fan,Motor藉由此標籤得知為哪一個類型的設備,ex
	 *            /Root/Home/Fan/Ln
	 * @return
	 */
	public static StructDeviceAction parseDeviceInfoList(Document doc, String strThirdLabel) {
		// Returns null when DevNo under /Root/Home/<third> is missing. Otherwise each L<i> becomes
		// one action: Fun and StatusStr as raw text, DevActionNo, SubDevSel and StatusInt as
		// numbers, with -1 for a missing action number or status and 0 for a missing SubDevSel.
		StructDeviceAction stDeviceAction = new StructDeviceAction();
		Node nodeDeviceNo = getNode(doc, "/Root/Home/" + strThirdLabel + "/DevNo");
		int devNum = getResultValue(nodeDeviceNo);
		if (nodeDeviceNo != null) {
			stDeviceAction.setmDevNo(devNum);
			Node listN = getNode(doc, "/Root/Home/" + strThirdLabel + "/Ln");
			if (listN != null) {
				String strCount = getResult(listN);
				if (strCount != null) {
					NodeList nodeList = null;
					int s32Count = Integer.parseInt(strCount);
					for (int i = 0; i < s32Count; i++) {
						nodeList = getNodeList(doc, "/Root/Home/" + strThirdLabel + "/L" + i);
						String name = null;
						int cmd = -1;
						int s32Status = -1;
						String strStatus = null;
						int SubDevSel = 0;
						for (int j = 0; j < nodeList.getLength(); j++) {
							if (nodeList.item(j).getNodeName().equals("Fun")) {
								name = getResult(nodeList.item(j));
							} else if (nodeList.item(j).getNodeName().equals("DevActionNo")) {
								cmd = getResultValue(nodeList.item(j));
							}else if (nodeList.item(j).getNodeName().equals("SubDevSel")) {
								SubDevSel = getResultValue(nodeList.item(j));
							} else if (nodeList.item(j).getNodeName().equals("StatusInt")) {
								s32Status = getResultValue(nodeList.item(j));
							} else if (nodeList.item(j).getNodeName().equals("StatusStr")) {
								strStatus = getResult(nodeList.item(j));
							}
						}
						// SubDevSel is not an addDeviceAction argument, so it is set on the last
						// element of the action list, which the code takes to be the entry just
						// added.
						stDeviceAction.addDeviceAction(devNum, name, cmd, s32Status, strStatus, "");
						stDeviceAction.getActionList()
								.get(stDeviceAction.getActionList().size() - 1).setMultiPointSel(SubDevSel);
					}
				}
			}
			// Err is stored as the raw value after '|', or left unset when the element is absent.
			Node nodeErr = getNode(doc, "/Root/Home/" + strThirdLabel + "/Err");
			if (nodeErr != null) {
				String strErr = getResult(nodeErr);
				stDeviceAction.setErrNo(strErr);
			}
		} else {
			stDeviceAction = null;
		}
		return stDeviceAction;
	}
	
	/**
	 * Create up to third layer node with input parameters Ex: /Root/Home/AddZone/AreaNo S32,0,255|29
	 * @param strSecondLabel Ex Home
	 * @param strThirdLabel Ex AddZone
	 * @param mapLabel  Ex mapLabel.put("AreaNo", "S32,0,255|0");
	 * @param s32LabelArrayId arraySource: res->value->arrays :labels
	 * @return
	 */
	public static Document createThreeNodeWithPara(String strSecondLabel, String strThirdLabel,HashMap<String, String> mapLabel,int s32LabelArrayId)
	{
		// Returns an unserialized Document. Unlike setSimplePara, children follow the resource
		// array order, and map entries whose keys are not in the array are ignored. Labels with a
		// null or absent map value become empty elements; Err is appended after them unless the
		// array already names it, and any exception returns null.
		Document document = null;
		try{
			String[] arrayLabel = MaApplication.getContext().getResources().getStringArray(s32LabelArrayId);
			document = getDocument();
			for(int i = 0;i < arrayLabel.length;i++)
			{
				if(mapLabel.get(arrayLabel[i]) != null)
				{
					setXmlNodeValue(document, "/Root/" + strSecondLabel + "/" + strThirdLabel+ "/" + arrayLabel[i], mapLabel.get(arrayLabel[i]));
				}else {
					setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel+ "/" + arrayLabel[i]);
					
				}
			}
			setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel+ "/"+"Err");
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return document;
	}
	/**
	 * Usually For Set Value Parameters
	 * @param strSecondLabel
	 * @param strThirdLabel
	 * @param mapLabel
	 * @param arrayLabel
	 * @return
	 */
	public static Document createThreeNodeWithPara(String strSecondLabel, String strThirdLabel,HashMap<String, String> mapLabel,String[] arrayLabel)
	{
		// Same as the resource overload but with the labels passed directly; a null array yields a
		// document holding only Root/second/third/Err.
		Document document = null;
		try{
	
			document = getDocument();
			if(arrayLabel != null )
			{
				for(int i = 0;i < arrayLabel.length;i++)
				{
					if(mapLabel.get(arrayLabel[i]) != null)
					{
						setXmlNodeValue(document, "/Root/" + strSecondLabel + "/" + strThirdLabel+ "/" + arrayLabel[i], mapLabel.get(arrayLabel[i]));
					}else 
					{
						setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel+ "/" + arrayLabel[i]);
					}
				}
			}
			setXmlNodeEmpty(document, "/Root/" + strSecondLabel + "/" + strThirdLabel+ "/"+"Err");
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return document;
	}
	/**
	 * Add Xml Label for the list
	 * 
	 * @param doc
	 * @param strPath
	 * @param list
	 * @param arrayLabelId
	 * @return
	 */
	public static Document addXmlNodeWithList(Document doc, String strPath, List<HashMap<String, String>> list,
			int arrayLabelId) {

		// strPath is matched as a tag name by getElementsByTagName, not as a slash path, and the
		// first element with that name receives the list. Example with two maps: it adds Total
		// 'S32,0,255|2', Offset 'S32,0,255|0', Ln 'S32,0,255|2', then L0 and L1. A null or empty
		// list adds only Ln with 0, and nothing is added when no element has that name.
		NodeList eleParent = doc.getElementsByTagName(strPath);

		if (eleParent != null && eleParent.item(0) != null) {
			Node node = eleParent.item(0);

			if (list != null && list.size() > 0) {
				String[] arrayLabel = null;
				if (arrayLabelId != -1)
					arrayLabel = MaApplication.getContext().getResources().getStringArray(arrayLabelId);
				AddElement(doc, (Element) node, "Total", "S32," + "0,255|" + list.size());
				AddElement(doc, (Element) node, "Offset", "S32," + "0,255|" + 0);
				AddElement(doc, (Element) node, "Ln", "S32," + "0,255|" + list.size());

				for (int i = 0; i < list.size(); i++) {
					Element element = doc.createElement("L" + i);
					HashMap<String, String> mapLabel = list.get(i);
					((Element) node).appendChild(element);
					// With a label array each L<i> gets one child per label in array order, left
					// empty when the map lacks a value; with arrayLabelId -1 the L element instead
					// holds the map's 'Value' entry as its text.
					if (arrayLabelId != -1 && arrayLabel != null) {
						for (int j = 0; j < arrayLabel.length; j++) {
							if (mapLabel.get(arrayLabel[j]) != null)
								AddElement(doc, element, arrayLabel[j], mapLabel.get(arrayLabel[j]));
							else {
								Element ele = doc.createElement(arrayLabel[j]);
								element.appendChild(ele);
							}
						}
					} else {
						element.appendChild(doc.createTextNode(mapLabel.get("Value")));
					}
				}
			} else {
				AddElement(doc, (Element) node, "Ln", "S32," + "0,255|" + 0);
			}
		}
		return doc;
	}

	/**
	 * 將document轉換成 byte array
	 * 
	 * @param doc
	 *            document
	 * @return byte[]
	 */
	public static byte[] docToBytes(Document doc) {
		// Returns null for a null document; otherwise the root element serialized without a
		// declaration as UTF-8 bytes, as root() and the playback builders produce.
		byte[] xmlBytes = null;
		if (doc != null) {
			try {

				String strXml = getXml(new DOMSource(doc.getDocumentElement()));
				xmlBytes = strXml.getBytes("UTF8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return xmlBytes;
	}

	
	/**
	 * Get XML Value as type of int
	 * @param inputStr
	 * @return
	 */
	public static int getStringIntValue(String inputStr)
	{
		// Same rule as getS32Value but parses the text directly: 'S32,0,255|29' gives 29, and
		// null, no single '|' or a non-numeric value gives 0.
		int resultVal=0;
		if(inputStr!=null)
		{
			String[] arrayPara = inputStr.split("\\|");
			if (arrayPara.length == 2) {
				try{
					resultVal = Integer.parseInt(arrayPara[1]);
				}catch(Exception e)
				{}
			}
		}
		return resultVal;
	}
	
	/**
	 * Same layout as parseListDataFourLabel, but never returns null: each L<i> becomes a map of
	 * raw child texts, and Err is stored as the raw value after '|'.
	 */
	public static StructMutilList parseMultilList(Document document, String strSecondLabel, String strThirdLabel) {
		Node node = null;
		String strErrNo = null;
		StructMutilList stList = new StructMutilList();
		List<HashMap<String, String>> listZone = new ArrayList<HashMap<String, String>>();

		node = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Total");
		if (node != null)
			stList.setTotal(getResultValue(node));

		node = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Offset");
		if (node != null)
			stList.setOffset(getResultValue(node));

		Node listN = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Ln");
		if (listN != null) {
			int s32Count = getResultValue(listN);
			for (int i = 0; i < s32Count; i++) {
				NodeList nodeList = getNodeList(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/L" + i);
				if (nodeList != null) {
					HashMap<String, String> mapLabel = parseNodeList(nodeList);
					if (mapLabel != null)
						listZone.add(mapLabel);
				}
			}
			stList.setList(listZone);
		}
		Node ErrN = getNode(document, "/Root/" + strSecondLabel + "/" + strThirdLabel + "/Err");
		if (ErrN != null) {
			strErrNo = getResult(ErrN);
			stList.setErrNo(strErrNo);
		}

		return stList;
	}

	public static StructListData parseAreaList(Document doc) {
		StructListData stListData = new StructListData();
		List<Object> listArea = new ArrayList<Object>();
		// Total and Offset are set unless their parsed value is -1; getS32Result returns 0 for a
		// missing or unparsable value.
		Node Total = getNode(doc, "/Root/Home/AreaList/" + "Total");
		if (Total != null) {
			int total = getS32Result(Total);
			if (total != -1)
				stListData.setTotal(total);
		}

		Node Offset = getNode(doc, "/Root/Home/AreaList/" + "Offset");
		if (Offset != null) {
			int s32offSet = getS32Result(Offset);
			if (s32offSet != -1)
				stListData.setOffset(s32offSet);
		}

		NodeList nodeList = null;
		Node listN = getNode(doc, "/Root/Home/AreaList/Ln");
		if (listN != null) {
			String strCount = getResult(listN);
			if (strCount != null) {
				// Each L<i> fills AreaNo, Type, VideoCh and Status as numbers and Name as raw
				// text, and the list is set even when empty. As in parseSceneList, the count must
				// be a decimal integer and each L<i> must exist.
				int s32Count = Integer.parseInt(strCount);
				for (int i = 0; i < s32Count; i++) {
					nodeList = getNodeList(doc, "/Root/Home/AreaList/L" + i);
					StructArea stArea = new StructArea();
					for (int j = 0; j < nodeList.getLength(); j++) {
						if (nodeList.item(j).getNodeName().equals("AreaNo")) {
							stArea.setAreaNo(getResultValue(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("Type")) {
							stArea.setType(getResultValue(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("Name")) {
							stArea.setName(getResult(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("VideoCh")) {
							stArea.setVideoCh(getResultValue(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("Status")) {
							stArea.setStatus(getResultValue(nodeList.item(j)));
						}
					}
					listArea.add(stArea);
				}
			}
		}
		stListData.setListData(listArea);
		return stListData;
	}

	/**
	 * The area is built only when Err under /Root/Home/AddArea resolves to 0 through getErrNo,
	 * from a value of '00' or '0'; a missing Err keeps the -100 start value, and any nonzero
	 * result returns null.
	 */
	public static StructArea getAddArea(Document doc) {

		StructArea stArea = null;
		int s32ErroNum = -100;
		Node nodeErr = getNode(doc, "/Root/Home/AddArea/Err");

		if (nodeErr != null)
			s32ErroNum = getErrNo(nodeErr);

		if (s32ErroNum == 0) {
			stArea = new StructArea();
			Node nodeAreaNo = getNode(doc, "/Root/Home/AddArea/AreaNo");
			if (nodeAreaNo != null)
				stArea.setAreaNo(getResultValue(nodeAreaNo));

			Node nodeType = getNode(doc, "/Root/Home/AddArea/Type");
			if (nodeType != null)
				stArea.setType(getResultValue(nodeType));

			Node nodeName = getNode(doc, "/Root/Home/AddArea/Name");
			if (nodeName != null)
				stArea.setName(getResult(nodeName));

			Node nodeVideoCh = getNode(doc, "/Root/Home/AddArea/VideoCh");
			if (nodeVideoCh != null)
				stArea.setVideoCh(getResultValue(nodeVideoCh));

			Node nodeStatus = getNode(doc, "/Root/Home/AddArea/Status");
			if (nodeStatus != null)
				stArea.setStatus(getResultValue(nodeStatus));

		}

		return stArea;
	}

	/**
	 * parseDeiviceList
	 * 
	 * @param doc
	 * @return
	 */
	public static StructListData parseDeviceList(Document doc) {

		StructListData stListData = new StructListData();
		List<Object> listDevice = new ArrayList<Object>();
		Node Total = getNode(doc, "/Root/Home/DevList/" + "Total");
		if (Total != null) {
			int total = getS32Result(Total);
			if (total != -1)
				stListData.setTotal(total);
		}

		Node Offset = getNode(doc, "/Root/Home/DevList/" + "Offset");
		if (Offset != null) {
			int s32offSet = getS32Result(Offset);
			if (s32offSet != -1)
				stListData.setOffset(s32offSet);
		}
		

		NodeList nodeList = null;
		Node listN = getNode(doc, "/Root/Home/DevList/Ln");
		if (listN != null) {
			String strCount = getResult(listN);
			if (strCount != null) {
				int s32Count = Integer.parseInt(strCount);
				for (int i = 0; i < s32Count; i++) {
					nodeList = getNodeList(doc, "/Root/Home/DevList/L" + i);
					StructDevice stDevice = new StructDevice();
					// devNum is set only when the DevNo child is seen, so the Sn branch below gets
					// the device number only if DevNo comes before Sn in the entry; otherwise it
					// uses 0.
					int devNum = 0;
					for (int j = 0; j < nodeList.getLength(); j++) {
						if (nodeList.item(j).getNodeName().equals("DevNo")) {
							devNum = getResultValue(nodeList.item(j));
							stDevice.setDevNo(devNum);
						} else if (nodeList.item(j).getNodeName().equals("WlId")) {
							stDevice.setWlId(getResult(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("DevType")) {
							stDevice.setType(getResultValue(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("DevSubType")) {
							stDevice.setSubType(getResultValue(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("Name")) {
							stDevice.setName(getResult(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("AreaNo")) {
							stDevice.setAreaNo(getResultValue(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("CtlType")) {
							stDevice.setCtrlType(getResultValue(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("Online")) {
							stDevice.setIsOnline(getResultValue(nodeList.item(j)));
						} else if (nodeList.item(j).getNodeName().equals("Status")) {
							stDevice.setBitStatus(getResult(nodeList.item(j)));
						} else if(nodeList.item(j).getNodeName().equals("EpN")) {
							// EpN為端點數, 各端點狀態在Status0..StatusN
							// 端點狀態節點位於同一層, 數量不會超過該層子節點數
							int s32StatusCount = Math.max(0,
									Math.min(getResultValue(nodeList.item(j)), nodeList.getLength()));
							int[] satusArray = new int[s32StatusCount];
							// Endpoint k comes from /Root/Home/DevList/L<i>/Status<k>, and a
							// missing element leaves 0 in that slot. Example: EpN 3 in an entry
							// with 8 children reads Status0, Status1 and Status2.
							for(int statusCnt = 0; statusCnt < s32StatusCount; statusCnt++) {
								Node nodeStatus = getNode(doc, "/Root/Home/DevList/L" + i + "/Status" + statusCnt);
								if (nodeStatus != null) {
									int statusVal = getResultValue(nodeStatus);
									satusArray[statusCnt] = statusVal;
								}
							}
							stDevice.setEndpointStatus(satusArray);
						}
						else if(nodeList.item(j).getNodeName().equals("Sn")) {
							// Sn gives the count of S<k> sub-entries; each adds one action with
							// its Fun raw text and StatusInt number and action number 0,
							// defaulting to null and 0 when the sub-entry or field is missing. A
							// -12 from an unparsable Sn adds none.
							int s32StatusCount = getResultValue(nodeList.item(j));
							
							StructDeviceAction stDeviceAction = new StructDeviceAction();
							for(int statusCnt = 0; statusCnt < s32StatusCount; statusCnt++) {
								NodeList nodeListStatus = getNodeList(doc, "/Root/Home/DevList/L" + i + "/S" + statusCnt);
								String strFun = null;
								int s32Status = 0;
								if (nodeListStatus != null && nodeListStatus.getLength() > 0) {
									for (int k = 0; k < nodeListStatus.getLength(); k++) {
										if (nodeListStatus.item(k).getNodeName().equals("Fun")) {
											strFun = getResult(nodeListStatus.item(k));
										} else if (nodeListStatus.item(k).getNodeName().equals("StatusInt")) {
											s32Status = getResultValue(nodeListStatus.item(k));
										}
									}
								}
								stDeviceAction.addDeviceAction(devNum, strFun, 0, s32Status, "", "");
							}
							stDevice.setDevStatus(stDeviceAction);
						}

					}
					listDevice.add(stDevice);
				}
			}
		}
		stListData.setListData(listDevice);
		return stListData;
	}

	/**
	 * Always returns a device; each field under /Root/Home/AddDev is set only when its element
	 * exists. WlType is stored through setCtrlType and Status through setStatus as a number, while
	 * parseDeviceList stores Status through setBitStatus as raw text.
	 */
	public static StructDevice getAddDev(Document doc) {

		StructDevice stDevice = new StructDevice();

		Node nodeDevNo = getNode(doc, "/Root/Home/AddDev/DevNo");
		if (nodeDevNo != null)
			stDevice.setDevNo(getResultValue(nodeDevNo));

		Node WlType = getNode(doc, "/Root/Home/AddDev/WlType");
		if (WlType != null)
			stDevice.setCtrlType(getResultValue(WlType));

		Node nodeType = getNode(doc, "/Root/Home/AddDev/DevType");
		if (nodeType != null)
			stDevice.setType(getResultValue(nodeType));

		Node DevSubType = getNode(doc, "/Root/Home/AddDev/DevSubType");
		if (DevSubType != null)
			stDevice.setSubType(getResultValue(DevSubType));

		Node nodeName = getNode(doc, "/Root/Home/AddDev/Name");
		if (nodeName != null)
			stDevice.setName(getResult(nodeName));

		Node nodeWlId = getNode(doc, "/Root/Home/AddDev/WlId");
		if (nodeWlId != null)
			stDevice.setWlId(getResult(nodeWlId));

		Node Mac = getNode(doc, "/Root/Home/AddDev/Mac");
		if (Mac != null)
			stDevice.setDevMac(getResult(Mac));
		
		Node nodeStatus = getNode(doc, "/Root/Home/AddDev/Status");
		if (nodeStatus != null)
			stDevice.setStatus(getResultValue(nodeStatus));

		Node nodeAreaNo = getNode(doc, "/Root/Home/AddDev/AreaNo");
		if (nodeAreaNo != null)
			stDevice.setAreaNo(getResultValue(nodeAreaNo));

		return stDevice;
	}

	/**
	 * Parse the String to XmlDate ex structureYear, Month , Day
	 * 
	 * @param strLabel
	 *            xml格式字串年,月,日
	 * @return s32date[3] 為年月日的S32格式
	 */
	public static int[] getStrXmlDate(String strLabel) {
		// S32,0,255|2012.01.05
		String[] arrayPara = strLabel.split("\\|");
		// For the sample value shown, the result is {2012, 1, 5}, since parseInt drops leading
		// zeros. A part that is not an integer, a value without three dot-separated parts, or text
		// without a single '|' returns null; strLabel must be non-null.
		if (arrayPara.length == 2) {
			String[] arrayVal = arrayPara[1].split("\\.");
			if (arrayVal.length == 3) {
				int result[] = new int[3];
				for (int i = 0; i < 3; i++) {
					try {
						result[i] = Integer.parseInt(arrayVal[i]);
					} catch (Exception e) {
						return null;
					}
				}
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns null for a null stream or on any configuration, parse or I/O failure, which is only
	 * printed. The entity settings go on the factory before the builder is created because they
	 * only affect builders made afterwards; an unsupported feature is printed and parsing goes on
	 * without it. Whitespace between tags stays as text nodes, which the first-child readers in
	 * this class see.
	 */
	public static Document parseInStreamToDoc(InputStream inStream) {
		if (inStream == null)
			return null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不解析外部實體
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder builder = null;
		Document document = null;
		try {
			builder = factory.newDocumentBuilder();
			document = builder.parse(inStream);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return document;
	}

	/* 顯示Xml 回覆是否正確 */
	public static void showXmlResultToastTips(StructDocument stDocument) {
		// Reads Err from the document's first third-level element through parseThird and shows the
		// success toast only when its value after '|' is '00'; a missing Err, an empty value or
		// any other value shows the failure toast. A null StructDocument shows nothing.
		if (stDocument != null) {
			HashMap<String, String> m_mapLabel = parseThird(stDocument.getDocument());
			if (getLabelResult(m_mapLabel.get("Err")) != null && getLabelResult(m_mapLabel.get("Err")).equals("00")) {
				UiUtil.showToastTips(R.string.all_ctrl_success);
			} else {
				UiUtil.showToastTips(R.string.all_ctrl_fail);
			}
		}
	}
	
	/**
	 * Trim the Xml Data to mapLink
	 * @param hmDataInput
	 * @param saveLabel
	 * @return
	 */
	public static HashMap<String, String> trimXmlData(HashMap<String, String> hmDataInput, String[] saveLabel)
	{
		// Copies only the saveLabel keys that exist in the input, passing each value through
		// trimXmlTextLen; keys whose values are null are left out, and a null saveLabel returns an
		// empty map.
		HashMap<String, String> hmDataOut = new HashMap<String, String>();
		if (saveLabel != null) {
			for (int j = 0; j < saveLabel.length; j++) {
				if (hmDataInput.containsKey(saveLabel[j])) {
					String strXmlVal = hmDataInput.get(saveLabel[j]);
					strXmlVal = trimXmlTextLen(strXmlVal);
					if (strXmlVal != null)
						hmDataOut.put(saveLabel[j], strXmlVal);
				}
			}
		}
		return hmDataOut;
	}
	
	/**
	 * Recompute the byte length of MAC, IPA, STR, PWD, GBA and UTF values
	 * and return them in XML formation
	 * @param strXmlInput
	 * @return
	 */
	public static String trimXmlTextLen(String strXmlInput)
	{
	
		// For MAC, IPA, STR, PWD, GBA and UTF the length field is replaced by the value's byte
		// count from getBytes() in the platform default charset, and any extra comma fields are
		// dropped. Example: 'STR,0|abc' becomes 'STR,3|abc', and 'PWD,8|' splits into one part and
		// becomes 'PWD,0|'. Other types, and text with more than one '|', come back unchanged.
		if(strXmlInput==null)
		{
			return null;
		}else
		{
			String[] strArrayTmp=strXmlInput.split("\\|");
			String[] arrayPara ;
			if(strArrayTmp.length==1)
			{
				arrayPara= new String[2];
				arrayPara[0]=strArrayTmp[0];
				arrayPara[1]="";
			}
			else if(strArrayTmp.length==2)
			{
				 arrayPara= new String[2];
				 arrayPara[0]=strArrayTmp[0];
				 arrayPara[1] = strArrayTmp[1];
			}
			else
			{
				return strXmlInput;
			}
			String[] arrayType = arrayPara[0].split(",");
			if(arrayType.length>0)
			{
				String strOut;
				if(arrayType[0].equals("MAC")||arrayType[0].equals("IPA")
						|| arrayType[0].equals("STR") || arrayType[0].equals("PWD")
						|| arrayType[0].equals("GBA") || arrayType[0].equals("UTF"))
				{
					strOut = arrayType[0] + "," +arrayPara[1].getBytes().length + "|" + arrayPara[1];
					strXmlInput = strOut;
				}
			}
			else
			{
				return strXmlInput;
			}		
			
		}
		return strXmlInput;
	}

	/**
	 * Set BOL xml value to the String
	 * 
	 * @param bIsFlag
	 */
	public static String setBolXmlValue(boolean bIsFlag) {
		String strOutput;
		if (bIsFlag) {
			strOutput = "BOL|" + "T";
		} else {
			strOutput = "BOL|" + "F";
		}
		return strOutput;
	}
	/**
	 * Set the input string text to the XmlFormat
	 * @param strInput
	 * @return XML Format Ex: STR,number|XXXX
	 */

	public static String setStrXmlValue(String strInput) {
		String strOutput;
		if (strInput != null) {
			// Example: 'abc' gives 'STR,3|abc'. The length is bytes from getBytes() in the
			// platform default charset, so non-ASCII text counts more than its characters; null
			// gives the empty form 'STR,0|'.
			strOutput = "STR," + strInput.getBytes().length + "|" + strInput;
		} else {
			strOutput = "STR,"+"0|";
		}

		return strOutput;
	}
	/**
	 * S32 Value set to Xml Str
	 * @param s32Num
	 * @return
	 */

	public static String setS32XmlValue(int s32Num) {
		// Uses the value itself as both bounds, e.g. 7 gives 'S32,7,7|7', the same form alive
		// writes.
		String strOutput = "S32," + s32Num + "," + s32Num + "|" + s32Num;
		return strOutput;
	}
	/**
	 * 設定字串為Pwd 格式xml string
	 * 
	 * @param strInput
	 * @return
	 */
	public static String setPwdXmlValue(String strInput) {
		String strOutput;
		// Same form as setStrXmlValue with the PWD type: 'abc' gives 'PWD,3|abc' and null gives
		// 'PWD,0|'.
		if (strInput != null) {
			strOutput = "PWD," + strInput.getBytes().length + "|" + strInput;
		} else {
			strOutput = "PWD,0|";
		}

		return strOutput;
	}

	// Parse Document to Ln label
	// 根據arrayLabels, 找出指定路徑的lable
	public static HashMap<String, Object> parseLnList(Document document, String[] arrayLabels) {
		HashMap<String, Object> mapHabel = new HashMap<String, Object>();
		String strPathThird = "";
		// Joins the labels into a slash path, e.g. {'Root','Home','AreaList'} gives
		// '/Root/Home/AreaList', which getNode searches as '//Root/Home/AreaList'. The result maps
		// each non-empty child's raw text by name, and under 'Ln' holds one map per L0 to L(n-1)
		// entry; empty children are skipped rather than mapped to null. The path node and each
		// L<i> must exist, since their child lists are read without a null check.
		for (int i = 0; i < arrayLabels.length; i++) {
			strPathThird += "/";
			strPathThird += arrayLabels[i];
		}
		Node node = getNode(document, strPathThird);

		NodeList thirdList = node.getChildNodes();
		int s32Ln = 0;
		for (int i = 0; i < thirdList.getLength(); i++) {
			String strLabel = thirdList.item(i).getNodeName();
			if (thirdList.item(i).getFirstChild() != null) {
				String strValue = thirdList.item(i).getFirstChild().getNodeValue();
				// The Ln child supplies the entry count instead of a map value; its key is filled
				// with the list of entry maps after the loop.
				if (!strLabel.equals("Ln"))
					mapHabel.put(strLabel, strValue);
				else
					s32Ln = getS32Value(strValue);
			}
		}
		strPathThird += "/";

		List<HashMap<String, Object>> listHm = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < s32Ln; i++) {
			HashMap<String, Object> mapHabelLn = new HashMap<String, Object>();
			String strPath = strPathThird + String.format("L%d", i);
			Node nodeLn = getNode(document, strPath);
			NodeList nodeList = nodeLn.getChildNodes();

			for (int j = 0; j < nodeList.getLength(); j++) {
				String strLabel = nodeList.item(j).getNodeName();
				if (nodeList.item(j).getFirstChild() != null) {
					String strValue = nodeList.item(j).getFirstChild().getNodeValue();
					mapHabelLn.put(strLabel, strValue);
				}
			}
			listHm.add(mapHabelLn);
		}
		mapHabel.put("Ln", listHm);

		return mapHabel;
	}
	
	// Parse Document to Ln label
	// 根據arrayLabels, 找出指定路徑的lable
	/* 差別在parse的
	 * mapHabel.put(strLabel, getStrResult(strValue));的get出結果值
	 */
	public static HashMap<String, Object> parseLnListWithNoType(Document document, String[] arrayLabels) {
		// Same walk as parseLnList, except values pass through getStrResult, so 'S32,0,255|29' is
		// stored as '29' without its type prefix; Ln is still read from its raw text.
		HashMap<String, Object> mapHabel = new HashMap<String, Object>();
		String strPathThird = "";
		for (int i = 0; i < arrayLabels.length; i++) {
			strPathThird += "/";
			strPathThird += arrayLabels[i];
		}
		Node node = getNode(document, strPathThird);

		NodeList thirdList = node.getChildNodes();
		int s32Ln = 0;
		for (int i = 0; i < thirdList.getLength(); i++) {
			String strLabel = thirdList.item(i).getNodeName();
			if (thirdList.item(i).getFirstChild() != null) {
				String strValue = thirdList.item(i).getFirstChild().getNodeValue();
				//差別僅在這裡
				if (!strLabel.equals("Ln"))
					mapHabel.put(strLabel, getStrResult(strValue));
				else
					s32Ln = getS32Value(strValue);
			}
		}
		strPathThird += "/";

		List<HashMap<String, Object>> listHm = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < s32Ln; i++) {
			HashMap<String, Object> mapHabelLn = new HashMap<String, Object>();
			String strPath = strPathThird + String.format("L%d", i);
			Node nodeLn = getNode(document, strPath);
			NodeList nodeList = nodeLn.getChildNodes();

			for (int j = 0; j < nodeList.getLength(); j++) {
				String strLabel = nodeList.item(j).getNodeName();
				if (nodeList.item(j).getFirstChild() != null) {
					//差別僅在這裡
					mapHabelLn.put(strLabel, getStrResult(nodeList.item(j).getFirstChild().getNodeValue()));
				}
			}
			listHm.add(mapHabelLn);
		}
		mapHabel.put("Ln", listHm);

		return mapHabel;
	}

	public static HashMap<String, Object> parseLnSnList(Document document, String[] arrayLabels, String strLabelKey) {
		// Reads the entry count from the path's Ln child. Each L<i> maps its raw child texts, and
		// when its Sn count is above zero, 'Sn' holds a list with one map per S0 to S(n-1)
		// sub-entry.
		int s32Ln, s32Sn;
		HashMap<String, Object> mapHabel = new HashMap<String, Object>();
		String strPathThird = "";
		for (int i = 0; i < arrayLabels.length; i++) {
			strPathThird += "/";
			strPathThird += arrayLabels[i];
		}
		String strPathLn = strPathThird + "/Ln";
		Node nodeLn = getNode(document, strPathLn);
		// A missing Ln element gives 0 through getS32Result, so an empty map is returned.
		s32Ln = getS32Result(nodeLn);
		strPathThird += "/";
		for (int i = 0; i < s32Ln; i++) {
			HashMap<String, Object> mapHabelLn = new HashMap<String, Object>();
			String strPath = strPathThird + String.format("L%d", i);
			nodeLn = getNode(document, strPath);
			NodeList nodeLnList = nodeLn.getChildNodes();
			s32Sn = 0;
			for (int j = 0; j < nodeLnList.getLength(); j++) {
				String strLabel = nodeLnList.item(j).getNodeName();
				if (nodeLnList.item(j).getFirstChild() != null) {
					String strValue = nodeLnList.item(j).getFirstChild().getNodeValue();
					if (!strLabel.equals("Sn"))
						mapHabelLn.put(strLabel, strValue);
					else
						s32Sn = getS32Value(strValue);
				}
			}
			if (s32Sn > 0) {
				List<HashMap<String, Object>> listHm = new ArrayList<HashMap<String, Object>>();
				for (int j = 0; j < s32Sn; j++) {
					HashMap<String, Object> mapHabelSn = new HashMap<String, Object>();
					String strPathSn = strPathThird + String.format("L%d/S%d", i, j);
					Node nodeSn = getNode(document, strPathSn);
					NodeList nodeSnList = nodeSn.getChildNodes();

					for (int k = 0; k < nodeSnList.getLength(); k++) {
						String strLabel = nodeSnList.item(k).getNodeName();
						if (nodeSnList.item(k).getFirstChild() != null) {
							String strValue = nodeSnList.item(k).getFirstChild().getNodeValue();
							mapHabelSn.put(strLabel, strValue);
						}
					}
					listHm.add(mapHabelSn);
				}
				mapHabelLn.put("Sn", listHm);
			}
			// Entries are keyed by the value after '|' of their strLabelKey child, e.g. a DevNo of
			// 'S32,0,255|4' keys the entry as '4'. Entries with equal keys overwrite earlier ones,
			// and an entry without that child is stored under ''.
			mapHabel.put(getStrResult((String) mapHabelLn.get(strLabelKey)), mapHabelLn);

		}

		return mapHabel;

	}

}
