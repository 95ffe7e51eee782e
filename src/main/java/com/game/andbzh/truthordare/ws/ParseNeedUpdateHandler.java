package com.game.andbzh.truthordare.ws;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ParseNeedUpdateHandler extends DefaultHandler {
	public static final String URL = "http://gages.example/version_gage.xml";
	private StringBuffer textBuffer = null; // texte accumulé de l'élément en cours
	public int webVersion = -1;
	
	// boolean utilisés dans les méthodes de parcours de xml
	private boolean inVersion = false;

	public static int getOnlineVersion()
	{
		int version = -1;
		try{
            /* envoi de la requête et lecture de la réponse */
			URL url = new URL(URL);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setUseCaches(false);
			if(con.getResponseCode() != -1)
			{
	            InputStream is = con.getInputStream();
	            String response = new String();
	            byte[] buffer = new byte[8192];

	            for (;;) 
	            { 
	                int bytes_read = is.read(buffer);
	                if (bytes_read == -1) {
	                    break;
	                }
	                response += new String(buffer, 0, bytes_read);
	            }
	            is.close();
	            // une fois arrivé à la fin de la chaine la reponse sert de source a un xml
		         
		        SAXParserFactory spf = SAXParserFactory.newInstance();
		        // the handler matches element names on localName, which only a namespace-aware parser fills
		        spf.setNamespaceAware(true);
		        SAXParser sp = spf.newSAXParser();
		        XMLReader xr = sp.getXMLReader();

		        /* les entités externes ne sont jamais résolues */
		        xr.setEntityResolver(new EntityResolver() {
		            @Override
		            public InputSource resolveEntity(String publicId, String systemId) {
		                return new InputSource(new StringReader(""));
		            }
		        });
		                
		        /* instance de la classe de gestions des XML*/
		        ParseNeedUpdateHandler responseHandler = new ParseNeedUpdateHandler();
		        xr.setContentHandler(responseHandler);
		                
		        /* parsage */
		        StringReader stringReader = new StringReader(response);
		        xr.parse(new InputSource(stringReader));
		                
		        /* Recuperation de la version */
		         version = responseHandler.webVersion;	
			}
		} catch (IOException | SAXException | ParserConfigurationException ex) { // en cas d'erreur la version reste à -1
			ex.printStackTrace();
		}

		return version;
	}
	/**
	 * Debut d'un element
	 */
	public void startElement(	String uri,
							 	String localName,
							 	String name,
							 	Attributes attributes) throws SAXException {

		super.startElement(uri, localName, name, attributes);
		
		if (localName.equalsIgnoreCase("number"))
		{
			inVersion = true;
		}
	}
	
	/**
	 * Fin d'un element
	 */
	public void endElement (String uri,
							 	String localName,
							 	String name) throws SAXException {

		super.endElement(uri, localName, name);
		
		if (localName.equalsIgnoreCase("number"))
		{
			String val = this.getValue();
			webVersion = Integer.parseInt(val);
			inVersion = false;
			textBuffer = new StringBuffer();
		}
	}
	
	/**
	 * retourne le text
	 * @return le texte accumulé, décodé en UTF-8
	 */
	private String getValue(){
		String value = "";
		if(textBuffer!=null){
			value = textBuffer.toString();
		}
		try {
			value = URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Parsage du text
	 */
    public void characters(char text[], int start, int length) {
		if(inVersion){
			String c = new String(text, start, length);
			if(!c.trim().equals("")){ // si le texte ne contient pas que des espaces
				if(textBuffer==null)textBuffer = new StringBuffer(c); // si pas de buffer, on le créé
				else textBuffer.append(c); // on l'ajouter si on y est
			}
		}
		
	}
		
}
