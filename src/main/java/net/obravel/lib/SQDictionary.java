/*
 * Loads a flat string map from a plist-style XML asset. It parses the document, takes the first
 * dict element and pairs each key element with the text of the next element sibling. Lookups
 * return an empty string for absent keys. IO and parse failures are only printed and leave the map
 * unchanged.
 */
package net.obravel.lib;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 字典
 *
 */
public class SQDictionary
{
	protected HashMap<String, String> m_map = new HashMap<String, String>();
	
	/**
	 * 从assets加载字符字典
	 * @param fileName assets文件名
	 */
	public void initFromAssets(String fileName)
	{
		Activity acitivity = Cocos2dxActivity.getActivity();
		AssetManager assetManager = acitivity.getAssets();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream is = assetManager.open(fileName);
			Document doc = builder.parse(is);
			is.close();
			Element element = doc.getDocumentElement();
			NodeList dict = element.getElementsByTagName("dict");
			if (dict != null)
			{
				Element keyValues = (Element)dict.item(0);
				// Matches key elements at any depth under the first dict, not only its direct
				// children.
				NodeList keyList = keyValues.getElementsByTagName("key");
				if (keyList != null)
				{
					for (int i = 0; i < keyList.getLength(); ++i)
					{
						Element keyEle = (Element)keyList.item(i);
						// Text nodes between a key and its value are skipped. For example,
						// <key>channel</key> followed by a newline and <string>abc</string> maps
						// channel to abc.
						Node e = keyEle.getNextSibling();
						short nodeType = e.getNodeType();
						// 跳过key之后的非元素节点，找到对应的值元素
						while (e != null && nodeType != Node.ELEMENT_NODE)
						{
							e = e.getNextSibling();
							nodeType = e.getNodeType();
						}
						if (e != null)
						{
							Element valueEle = (Element)e;
							String value = valueEle.getTextContent();
							// A duplicate key overwrites the value stored for the earlier one.
							m_map.put(keyEle.getTextContent(), value);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据Key从字典中取值
	 * @param key 要从字典中取值的key
	 */
	public String objectForKey(String key)
	{
		// A missing key yields an empty string, so callers never receive null.
		String obj = m_map.get(key);
		if (obj == null)
		{
			obj = "";
		}
		return obj;
	}
}
