/*
 * Keeps a list of camera entries in an XML file named DevList.xml under the application data
 * directory, and reads, adds, edits and removes entries through the XmlDevice helpers. Entries
 * live at /Root/Push/GetDevList/List0 to List(n-1), each with Did, Psw, EventNum, Owner and Name
 * children, and the count n is held in both ListN and TotalN, so every edit must keep the indexes
 * contiguous and the two counters in step. Each file-changing method does a full
 * read-modify-write: it parses the whole file into a DOM, changes it, serializes it with
 * XmlDevice.docToBytes and overwrites the file. Values are stored as a type and bounds, then "|",
 * then the value, such as "STR,3|ABC". Failures are swallowed and reported as a false or null
 * return.
 */
package com.tech.xml;

import com.ixlalia.MaApplication;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlDevList {
    private static final String TAG = "SmartMonitor_XmlServer";
    /**
     * Single file name, resolved against MaApplication.getApkDataFilePath() by every method that
     * touches the file, so all of them read and write the same file.
     */
    private static final String IPC_FILE_XML_NAME = "DevList.xml";

    /**
     * Logs the document's root element as text for debugging, without an XML declaration, and
     * returns nothing. Any error, including the NullPointerException from a null doc (caught by
     * the final Exception clause), is only printed.
     */
    public static void showDoc(Document doc) {
        try {

            // 配置 transformer
            DOMSource domSource = new DOMSource(doc.getDocumentElement());
            Properties properties = new Properties();
            properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperties(properties);

            // The ByteArrayOutputStream buffers the whole output in memory; toString below decodes
            // it with the platform default charset.
            OutputStream output = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(output);

            transformer.transform(domSource, result);

            // 输出xml
            String strXmlWriter = output.toString();
            LogUtil.d("showDoc: " + strXmlWriter);

        } catch (DOMException e)  {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e)  {
            e.printStackTrace();
        } catch (TransformerConfigurationException e)  {
            e.printStackTrace();
        } catch (TransformerException e)  {
            e.printStackTrace();
        } catch (Exception e)  {
            e.printStackTrace();
        }
    }



    //////////////////////////////////////////////////////////////
    //FUNC:(在内置文件中添加摄像机)
    //PARA:IN StructP2pDevInfo stIpcInfo - 摄像机信息
    //RETN:是否成功
    //////////////////////////////////////////////////////////////
    public static boolean addToFile(StructP2pDevInfo stIpcInfo) {
        boolean result = false;
        Document doc = null;
        String filename = new String(IPC_FILE_XML_NAME);
        File fileme = new File(MaApplication.getApkDataFilePath(), filename);
        // On first use the file is created holding only the Err node, so it has no ListN and
        // addIpcToDoc starts at index 0.
        if (!fileme.exists()) {
            createDevListFile(fileme);
        }
        try {
            FileInputStream inputstream = new FileInputStream(fileme);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            try {
                // The stream is closed in finally, so a parse error still releases the file before
                // any rewrite.
                doc = builder.parse(inputstream);
            } finally {
                inputstream.close();
            }

            addIpcToDoc(doc, stIpcInfo);

            byte[] bXml = XmlDevice.docToBytes(doc);
            // Opening the FileOutputStream truncates the file; the bytes are built before this, so
            // a failure in docToBytes leaves the old contents in place.
            FileOutputStream fosme = new FileOutputStream(fileme);
            try {
                fosme.write(bXml);
            } finally {
                fosme.close();
            }
            result = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (Exception excp) {
        }
        return result;
    }

    //////////////////////////////////////////////////////////////
    //FUNC:(在XML文档中添加摄像机)
    //PARA:IN Document doc - XML文档
    //     IN StructP2pDevInfo stIpcInfo - 摄像机信息
    //RETN:XML文档
    //////////////////////////////////////////////////////////////
    public static synchronized Document addIpcToDoc(Document doc, StructP2pDevInfo stIpcInfo){


        if(doc!=null){
            int s32Count = 0;
            // A missing ListN, as in a file just made by createDevListFile, leaves the count at 0,
            // so the first entry goes under List0.
            Node Node = XmlDevice.getNode(doc, "/Root/Push/GetDevList/ListN");
            if (Node != null) {
                s32Count = XmlDevice.getResultValue(Node);
            }
            // The counters are written before the entry, but the entry index below still uses the
            // old count, which is the first free slot.
            XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/TotalN", "S32,0,65535|"+(s32Count+1));
            XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/ListN", "S32,0,65535|"+(s32Count+1));

            if (stIpcInfo.getDid() != null) {
                // The length field is the byte count from getBytes() in the platform default
                // charset, not the character count, so a DID with multi-byte characters gives a
                // larger number than its length(). Example: "ABC" gives "STR,3|ABC".
                XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count)+"/Did",
                        "STR,"+stIpcInfo.getDid().getBytes().length+"|"+stIpcInfo.getDid()); //--DID
            }else{
                // A null DID still creates the Did node, with an empty value, so the entry keeps
                // all its children.
                XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count)+"/Did",
                        "STR,0|"); //--DID

            }
            if (stIpcInfo.getPsw() != null) {
                XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count)+"/Psw",
                        "STR,"+stIpcInfo.getPsw().getBytes().length+"|"+stIpcInfo.getPsw()); //--PSW
            }else {
                XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count)+"/Psw",
                        "STR,0|"); //--PSW
            }
            // A new entry starts with an event count of 0, within a 0..1000 bound.
            XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count)+"/EventNum",
                    "S32,0,1000|0"); //--事件数
            // Owner and Name use the fixed field "STR,16|" whatever the string length, and a null
            // value is stored as empty.
            XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count)+"/Owner",
                    "STR,16|"+((stIpcInfo.getTel() == null)?"":stIpcInfo.getTel())); //--设备所属账号
            XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(s32Count)+"/Name",
                    "STR,16|"+((stIpcInfo.getName() == null)?"":stIpcInfo.getName())); //--设备名称
        }
        return doc;
    }

    //////////////////////////////////////////////////////////////
    //FUNC:(在内置文件中删除摄像机)
    //PARA:IN String strDid - DID
    //RETN:是否成功
    //////////////////////////////////////////////////////////////
    public static boolean removeIpcToFile(String strDid) {
        boolean result = false;
        Document doc = null;
        if(null == strDid){
            return result;
        }
        String filename = new String(IPC_FILE_XML_NAME);
        // Unlike addToFile, this method does not create a missing file; the FileNotFoundException
        // is logged and false is returned.
        File fileme = new File(MaApplication.getApkDataFilePath(), filename);
        try {
            FileInputStream inputstream = new FileInputStream(fileme);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            try {
                doc = builder.parse(inputstream);
            } finally {
                inputstream.close();
            }

            int s32Count = 0;

            Node Node = XmlDevice.getNode(doc, "/Root/Push/GetDevList/ListN");
            if (Node != null) {
                String strCount = XmlDevice.getResult(Node);
                if (strCount != null) {
                    // The ListN text must be a plain integer. Anything else throws
                    // NumberFormatException, which the catch-all below handles, so the file is
                    // left unchanged and false is returned.
                    s32Count = Integer.parseInt(strCount);
                    boolean isDelete = false;
                    int s32Removed = 0;
                    if (s32Count > 0) {
                        LogUtil.d("count:" + s32Count);

                        for(int i = 0; i < s32Count; i ++){
                            // Each index below the count must have a Did node with a text child;
                            // otherwise the NullPointerException ends the method through the
                            // catch-all before the file is written.
                            Node nodeDid = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List"+i+"/Did");
                            String nodeValue = nodeDid.getFirstChild().getNodeValue();
                            // The test runs on the raw node text, type prefix included, so any
                            // stored value containing strDid as a substring counts as a match.
                            // Several entries can match, and all of them are removed.
                            if(null != nodeValue && nodeValue.contains(strDid)){
                                // s32Removed counts the matches so far and sets how far each later
                                // entry moves down.
                                XmlDevice.removeXmlNode(doc, "/Root/Push/GetDevList/List"+i);
                                isDelete = true;
                                s32Removed++;
                            }else{
                                // Each entry after a removed one is copied down by the number of
                                // entries removed so far, then List i is removed. Did, Psw,
                                // EventNum, Owner and Name are carried down. For example, removing
                                // List1 of three entries leaves List0, plus List1 holding the
                                // former List2 values.
                                if(isDelete){
                                    // Psw, EventNum and Owner must exist with a text child at
                                    // index i, or the NullPointerException aborts the method
                                    // before the file is written; only Name may be missing.
                                    Node nodePsw = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List"+i+"/Psw");
                                    Node nodeEventNum = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List"+i+"/EventNum");
                                    Node nodeOwner = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List"+i+"/Owner");
                                    Node nodeName = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List"+i+"/Name");

                                    // Raw values are copied with their prefix, so the type and
                                    // bounds fields survive the move unchanged.
                                    XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(i - s32Removed)+"/Did", nodeDid.getFirstChild().getNodeValue()); //--DID
                                    XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(i - s32Removed)+"/Psw", nodePsw.getFirstChild().getNodeValue()); //--PSW
                                    XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(i - s32Removed)+"/EventNum", nodeEventNum.getFirstChild().getNodeValue());
                                    XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(i - s32Removed)+"/Owner", nodeOwner.getFirstChild().getNodeValue());
                                    if(nodeName != null){
                                        XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(i - s32Removed)+"/Name", nodeName.getFirstChild().getNodeValue());
                                    }
                                    XmlDevice.removeXmlNode(doc, "/Root/Push/GetDevList/List"+i);
                                }
                            }
                        }
                        // Both counters are lowered by the number of removed entries, only when
                        // an entry matched.
                        if(isDelete){
                            // Example: a count of 3 with one match writes "S32,0,2|2" to both
                            // counters.
                            XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/TotalN", "S32,0,2|"+(s32Count-s32Removed));
                            XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/ListN", "S32,0,2|"+(s32Count-s32Removed));
                        }
                    }
                }
            }
            byte[] bXml = XmlDevice.docToBytes(doc);
            FileOutputStream fosme = new FileOutputStream(fileme);
            try {
                fosme.write(bXml);
            } finally {
                fosme.close();
            }
            result = true;
        } catch (FileNotFoundException e) {
            LogUtil.d(" FileNotFoundException");
        } catch (IOException e) {
            LogUtil.d(" IOException");
        } catch (SAXException e) {
            LogUtil.d(" SAXException");
            e.printStackTrace();
        } catch (Exception excp) {
            LogUtil.d(" Exception");
        }
        return result;
    }

    /**
     * 修改Did对应的设备密码
     * @param stIpcInfo 摄像机信息
     * @param s32Position 设备在列表中的位置
     * @return 是否成功
     */
    public static boolean modifyPwdToFile(StructP2pDevInfo stIpcInfo, int s32Position) {
        boolean result = false;
        Document doc = null;
        String filename = new String(IPC_FILE_XML_NAME);
        File fileme = new File(MaApplication.getApkDataFilePath(), filename);
        try {
            FileInputStream inputstream = new FileInputStream(fileme);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            try {
                doc = builder.parse(inputstream);
            } finally {
                inputstream.close();
            }

            int s32Count = 0;

            Node Node = XmlDevice.getNode(doc, "/Root/Push/GetDevList/ListN");
            if (Node != null) {
                String strCount = XmlDevice.getResult(Node);
                if (strCount != null) {
                    s32Count = Integer.parseInt(strCount);
                    if (s32Count > 0) {
                        LogUtil.d("count:" + s32Count);
                        // Only index s32Position is examined, so the position must lie within
                        // 0..count-1 to have any effect.
                        for(int i = 0; i < s32Count; i ++){
                            if(i == s32Position){
                                Node nodeDid = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List"+i+"/Did");
                                String did = nodeDid.getFirstChild().getNodeValue();
                                // getStrResult turns the stored text into the DID that is
                                // compared; a null result skips the update.
                                did = XmlDevice.getStrResult(did);
                                String strPwd = stIpcInfo.getPsw();
                                if(null != did && null != stIpcInfo.getDid() && stIpcInfo.getDid().equals(did)){
                                    if(strPwd != null){
                                        // The password is written with a "PWD," type prefix and
                                        // the byte length from getBytes(); for example, "1234"
                                        // gives "PWD,4|1234". A null password stores "PWD,0|".
                                        XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+i+"/Psw", "PWD,"+strPwd.getBytes().length+"|"+strPwd); //--PSW
                                    }else {
                                        XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+i+"/Psw", "PWD,0|");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            byte[] bXml = XmlDevice.docToBytes(doc);
            FileOutputStream fosme = new FileOutputStream(fileme);
            try {
                fosme.write(bXml);
            } finally {
                fosme.close();
            }
            result = true;
        } catch (FileNotFoundException e) {
            LogUtil.d(" FileNotFoundException");
        } catch (IOException e) {
            LogUtil.d(" IOException");
        } catch (SAXException e) {
            LogUtil.d(" SAXException");
            e.printStackTrace();
        } catch (Exception excp) {
            LogUtil.d(" Exception");
        }
        return result;
    }


    //////////////////////////////////////////////////////////////
    //FUNC:(保存XML文档)
    //PARA:IN Document doc - XML文档
    //RETN:是否成功
    //////////////////////////////////////////////////////////////
    public static boolean saveIpcListToFile(Document doc) {
        boolean result = false;
        String filename = new String(IPC_FILE_XML_NAME);
        File fileme = new File(MaApplication.getApkDataFilePath(), filename);
        if (!fileme.exists()) {
            createDevListFile(fileme);
        }
        try {
            // If docToBytes throws, the file is never opened for writing, so its old content
            // stays.
            byte[] bXml = XmlDevice.docToBytes(doc);
            FileOutputStream fosme = new FileOutputStream(fileme);
            try {
                fosme.write(bXml);
            } finally {
                fosme.close();
            }
            result = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception excp) {
        }
        return result;
    }

    //////////////////////////////////////////////////////////////
    //FUNC:(删除内置文件)
    //PARA:无
    //RETN:无
    //////////////////////////////////////////////////////////////
    public static void deleteDevListFile() {
        String filename = new String(IPC_FILE_XML_NAME);
        File fileme = new File(MaApplication.getApkDataFilePath(), filename);
        if (fileme.exists()) {
            fileme.delete();
        }
    }

    //////////////////////////////////////////////////////////////
    //FUNC:(创建内置文件)
    //PARA:IN File fileName - 内置文件路径
    //RETN:无
    //////////////////////////////////////////////////////////////
    public static void createDevListFile(File fileName) {
        Document doc = XmlDevice.getDocument();
        XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/Err", "ERR|00");
        byte[] bXml = XmlDevice.docToBytes(doc);
        FileOutputStream fosme = null;
        try {
            fosme = new FileOutputStream(fileName);
            try {
                fosme.write(bXml);
            } finally {
                fosme.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Exception excp) {
        }
    }


    //////////////////////////////////////////////////////////////
    //FUNC:(解析摄像机列表)
    //PARA:IN Document doc - XML文档
    //RETN:摄像机列表
    //////////////////////////////////////////////////////////////
    public static List<StructP2pDevInfo> parseDevList(Document doc) {
        List<StructP2pDevInfo> listIpcInfo = new ArrayList<StructP2pDevInfo>();
        Node Node = XmlDevice.getNode(doc, "/Root/Push/GetDevList/ListN");
        if (Node != null) {
            String strCount = XmlDevice.getResult(Node);
            if (strCount != null) {
                int s32Count = Integer.parseInt(strCount);
                for (int s32Index = 0; s32Index < s32Count; s32Index++) {
                    Node nodeDid =
                            XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + s32Index + "/Did");
                    Node nodePsw =
                            XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + s32Index + "/Psw");
                    Node nodeEventNum =
                            XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + s32Index + "/EventNum");
                    Node nodeOwner =
                            XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + s32Index + "/Owner");
                    Node nodeName =
                            XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + s32Index + "/Name");
                    String strDid = XmlDevice.getResult(nodeDid);
                    String strPsw = XmlDevice.getResult(nodePsw);
                    String strEventNum = XmlDevice.getResult(nodeEventNum);
                    String strOwner = XmlDevice.getResult(nodeOwner);
                    XmlDevice.getResult(nodeName);
                    if (strDid != null) {
                        StructP2pDevInfo stIpcInfo = new StructP2pDevInfo();
                        stIpcInfo.setDid(strDid); // 设备ID
                        stIpcInfo.setPsw(strPsw); // 密码
                        // EventNum is parsed into setNoticeCnt. Each parsed entry is marked as not
                        // shared with run flag 1, and Owner goes into the Tel field.
                        stIpcInfo.setNoticeCnt(Integer.parseInt(strEventNum)); // 未读消息数
                        stIpcInfo.setShare(false);
                        stIpcInfo.setRunFlag(1);
                        stIpcInfo.setTel(strOwner);
                        listIpcInfo.add(stIpcInfo);
                    }
                }
            }
        }
        return listIpcInfo;
    }

    //////////////////////////////////////////////////////////////
    //FUNC:(删除内置文件中的节点)
    //PARA:IN int s32Position - 节点位置
    //RETN:是否成功
    //////////////////////////////////////////////////////////////
    public static boolean removeNodeToFile(int s32Position) {
        boolean result = false;
        Document doc = null;
        String filename = new String(IPC_FILE_XML_NAME);
        File fileme = new File(MaApplication.getApkDataFilePath(), filename);
        try {
            FileInputStream inputstream = new FileInputStream(fileme);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            try {
                doc = builder.parse(inputstream);
            } finally {
                inputstream.close();
            }

            int s32Count = 0;

            Node Node = XmlDevice.getNode(doc, "/Root/Push/GetDevList/ListN");
            if (Node != null) {
                String strCount = XmlDevice.getResult(Node);
                if (strCount != null) {
                    s32Count = Integer.parseInt(strCount);
                    boolean isDelete = false;
                    if (s32Count > 0) {
                        LogUtil.d("count:" + s32Count);
                        XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/TotalN", "S32,0,2|"+(s32Count-1));
                        XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/ListN", "S32,0,2|"+(s32Count-1));

                        for(int i = 0; i < s32Count; i ++){
                            if(i == s32Position){
                                XmlDevice.removeXmlNode(doc, "/Root/Push/GetDevList/List"+s32Position);
                                isDelete = true;
                            }else{
                                // Only indexes after the removed one are moved, each by exactly
                                // one, since only one index can equal s32Position.
                                if(isDelete){
                                    Node nodeDid = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List"+i+"/Did");
                                    Node nodePsw = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List"+i+"/Psw");
                                    Node nodeEventNum = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List"+i+"/EventNum");
                                    Node nodeOwner = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List"+i+"/Owner");
                                    Node nodeName = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List"+i+"/Name");

                                    // Raw node text, type prefix included, is copied, so values
                                    // keep their stored format. Psw, EventNum and Owner must exist
                                    // at index i, or the NullPointerException ends the method
                                    // before the file is written.
                                    XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(i - 1)+"/Did", nodeDid.getFirstChild().getNodeValue()); //--DID
                                    XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(i - 1)+"/Psw", nodePsw.getFirstChild().getNodeValue()); //--PSW
                                    XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(i - 1)+"/EventNum", nodeEventNum.getFirstChild().getNodeValue());
                                    XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(i - 1)+"/Owner", nodeOwner.getFirstChild().getNodeValue());
                                    if(nodeName != null){
                                        XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List"+(i - 1)+"/Name", nodeName.getFirstChild().getNodeValue());
                                    }
                                    XmlDevice.removeXmlNode(doc, "/Root/Push/GetDevList/List"+i);
                                }
                            }
                        }
                    }
                }
            }
            byte[] bXml = XmlDevice.docToBytes(doc);
            FileOutputStream fosme = new FileOutputStream(fileme);
            try {
                fosme.write(bXml);
            } finally {
                fosme.close();
            }
            result = true;
        } catch (FileNotFoundException e) {
            LogUtil.d(" FileNotFoundException");
        } catch (IOException e) {
            LogUtil.d(" IOException");
        } catch (SAXException e) {
            LogUtil.d(" SAXException");
            e.printStackTrace();
        } catch (Exception excp) {
            LogUtil.d(" Exception");
        }
        return result;
    }


    //////////////////////////////////////////////////////////////
    //FUNC:(读取设备配置)
    //PARA:无
    //RETN:摄像机配置
    //////////////////////////////////////////////////////////////
    public static Document readDevListXmlFile() {
        Document doc = null;
        String filename = new String(IPC_FILE_XML_NAME);
        File fileme = new File(MaApplication.getApkDataFilePath(), filename);
        try {
            FileInputStream inputstream = new FileInputStream(fileme);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            try {
                doc = builder.parse(inputstream);
            } finally {
                inputstream.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (Exception excp) {
        }
        return doc;
    }
}
