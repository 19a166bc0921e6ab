/*
 * Converts database large-object values (Clob, Blob, their delegates, binary objects and files)
 * into strings, images or cached attachments, and reads HTTP request parameters and writes
 * responses. resolveOtherValue picks a converter by the value's type. Most converters end in
 * bytes2Object, which tries standard image decoding and then TIFF decoding. Depending on
 * isShowAsDownload and noAttach, it returns the image, the raw bytes as a string, or an attachment
 * registered with AttachmentCacheManager. Parameter lookup asks a RequestParameterHandler for each
 * source in a fixed order and then optionally URL-decodes the result. createPrintWriter sets the
 * charset and content type before it opens the output stream.
 */
package com.fr.data;

import com.fr.base.TemplateUtils;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.data.core.db.BinaryObject;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.data.core.db.handler.ClobDelegate;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.ManagerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.FRFile;
import com.fr.third.JAI.ByteArraySeekableStream;
import com.fr.third.JAI.ImageCodec;
import com.fr.third.JAI.ImageDecoder;
import com.fr.third.JAI.SeekableStream;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Title: 数据操作辅助类
 * 
 */
public class DataUtils {
	/**
	 * Only static methods are offered, so no instances are created.
	 */
	private DataUtils() {
	}

	/**
	 * 将Clob对象转化为String字符串
	 * @param clob  数据库Clob
	 * @return      String字符串
	 */
	public static String clob2String(Clob clob) {
		// A null Clob and a failing SQLException both yield the empty string, so callers cannot
		// tell an empty value from an error.
		if (clob == null) {
			return "";
		}
		try {
			return reader2String(clob.getCharacterStream());
		} catch (SQLException e) {
			FRLogger.getLogger().error(e.getMessage(),e);
			return "";
		}
	}

	/**
	 * Copies every character into a StringWriter and then closes the reader. On an IOException
	 * both are closed and "" is returned, so partly read text is dropped.
	 */
	public static String reader2String(Reader reader) {
		if (reader == null) {
			return "";
		}
		StringWriter stringWriter = new StringWriter();
		try {
			GeneralUtils.copyCharTo(reader, stringWriter);
			StringBuffer stringBuffer = stringWriter.getBuffer();
			reader.close();
			stringWriter.close();
			return stringBuffer.toString();
		} catch (IOException ioe) {
			try {
				reader.close();
			} catch (IOException e) {
				FRLogger.getLogger().error(e.getMessage(),e);
			}
			try {
				stringWriter.close();
			} catch (IOException e) {
				FRLogger.getLogger().error(e.getMessage(),e);
			}
			return "";
		}
	}

	/**
	 * Same as the five-argument form with noAttach set to true, so download values become plain
	 * strings instead of registered attachments.
	 */
	public static Object resolveOtherValue(Object value, boolean isShowAsImage,
			boolean isShowAsDownload, Object fileName) {
		return resolveOtherValue(value, isShowAsImage, isShowAsDownload,
				fileName, true);
	}

	/**
	 * 解析自定义返回类型，img, file类型分别返回image和二进制	 
	 * 
	 * @param value --当前值对象
	 * @param isShowAsImage --是否指定显示为Image
	 * @param isShowAsDownload --是否指定显示为下载
	 * @param fileName --文件名
	 * @param noAttach --是否不生成附件
	 * @return 解析结果
	 */
	public static Object resolveOtherValue(Object value, boolean isShowAsImage,
			boolean isShowAsDownload, Object fileName, boolean noAttach) {
		// The name is turned into a string once. When fileName is an FArray that cannot supply one
		// name per element, this string form is used for every element.
		String stringName = fileName == null ? null : fileName.toString();
		// Only FRFile values of type "image" are decoded. Other FRFile values fall through to the
		// final return unchanged, and a read failure returns "".
		if (value instanceof FRFile) {
			FRFile ach = (FRFile) value;
			if ("image".equals(ach.getType())) {
				try {
					value = ImageIO.read(new ByteArrayInputStream(ach.getBytes()));
				} catch (IOException e) {
					FRLogger.getLogger().error(e.getMessage(),e);
					return "";
				}
			}
		}else if (value instanceof Clob) {
			value = clob2Object((Clob) value, isShowAsDownload, stringName, noAttach);
		} else if (value instanceof ClobDelegate) {
			value = clobDelegate2Object((ClobDelegate) value, isShowAsDownload,
					stringName, noAttach);
		} else if (value instanceof Blob) {
			value = blob2Object((Blob) value, isShowAsImage, isShowAsDownload, stringName, noAttach);
		} else if (value instanceof BlobDelegate) {
			value = blobDelegate2Object((BlobDelegate) value, isShowAsImage,
					isShowAsDownload, stringName, noAttach);
		} else if (value instanceof BinaryObject) {
			BinaryObject binaryObject = (BinaryObject) value;

			if (isShowAsImage) {
				value = binaryObject.getImage();
			} else {
				// Because of the short-circuit, getImage is called only for binaries of 5,000,000
				// bytes or more. For example, a 6,000,000-byte binary that is not an image keeps
				// its original BinaryObject value.
				Image image = null;
				// 小于5M时直接取值，否则尝试转换为Image，转换失败则保持原值
				if (binaryObject.getBytes().length < MAX_WORD_FILE
						|| (image = binaryObject.getImage()) != null) {
					value = image == null ? binaryObject.getValue(isShowAsDownload,
							stringName) : image;
				}
			}
		} else if (value instanceof FArray && isShowAsDownload) {
			// Per-element names are used only when the name array is at least as long as the value
			// array. With 3 values and 2 names, every element gets stringName.
			boolean nameFromArray = fileName instanceof FArray && ((FArray)fileName).length() >= ((FArray)value).length();
			for (int i = 0; i < ((FArray) value).length(); i++) {
				Object tempValue = ((FArray) value).elementAt(i);
				// Each element is converted recursively. An element is replaced in place only when
				// conversion produced a different object, and the same FArray instance is
				// returned.
				Object attach = DataUtils.resolveOtherValue(tempValue, isShowAsImage,
						isShowAsDownload, nameFromArray ? ((FArray)fileName).elementAt(i) : stringName, noAttach);
				if (tempValue != attach) { 
					((FArray) value).setElement(i, attach);
				}
			}
		}

		// Values of any other type, and FArray values that are not for download, are returned
		// unchanged.
		return value;
	}

	/**
	 * 将Clob对象转化为object字符串
	 */
	private static Object clob2Object(Clob clob, boolean isShowAsDownload,
			String fileName, boolean noAttach) {
		if (isShowAsDownload) {
			// The text is turned into bytes with the platform default charset. Passing true means
			// a decoded image is never returned directly on this path.
			return bytes2Object(clob2String(clob).getBytes(), true, fileName, noAttach);
		} else {
			return clob2String(clob);
		}
	}

	/**
	 * 将Clob对象转化为String字符串
	 */
	private static Object clobDelegate2Object(ClobDelegate delegate,
			boolean isShowAsDownload, String fileName, boolean noAttach) {
		// On the download path, clob2String already handles a null Clob, so the null check below
		// is needed only for the display path.
		Clob clob = delegate.getClob();
		if (isShowAsDownload) {
			return bytes2Object(clob2String(clob).getBytes(), true,
					fileName, noAttach);
		} else {
			if (clob == null) {
				return "";
			}
			Reader reader = null;
			try {
				// If opening the stream throws, the delegate's own reader is read instead.
				reader = clob.getCharacterStream();
			} catch (Exception e) {
				// If the live clob cannot open a stream, the delegate's reader is read and its
				// text is returned as the value.
				return reader2String(delegate.getReader());
			}
			return reader2String(reader);
		}
	}

	/**
	 * 短于此长度的txt内容直接作为字符串返回
	 */
    private static final  int BYTE_LENGTH = 10;
	/**
	 * 直接取值的二进制大小上限
	 */
    private static final  double MAX_WORD_FILE = 5000000;

    /**
     * A null array is treated as empty, so the decoding and naming below always get a non-null
     * array.
     */
    private static Object bytes2Object(byte[] b, boolean isShowAsDownload, String fileName, boolean noAttach) {
        Image image = null;
        if (b == null) {
            b = new byte[0];
        }
        try {
            // A decoding failure is only logged, and image stays null so the TIFF attempt still
            // runs.
            image = GeneralUtils.readImage(new ByteArrayInputStream(b));
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }


        if (image == null){
            // 尝试按tiff格式解码
            try {

                /**把byte[]转程范例(byte[]>SeekableStream>RenderedImage>BufferedImage)**/
                SeekableStream stream = new ByteArraySeekableStream(b);
                // Decodes only the first TIFF page. Any Throwable, including bytes that are not
                // TIFF, is swallowed and leaves image null.
                ImageDecoder imageDecoder = ImageCodec.createImageDecoder("tiff", stream, null);
                RenderedImage ri = imageDecoder.decodeAsRenderedImage(0);
                Raster ra = ri.getData();
                BufferedImage bi = new BufferedImage(ri.getColorModel(),
                        Raster.createWritableRaster(ri.getSampleModel(), ra.getDataBuffer(), null), false, new Hashtable());
                image =  bi;
            } catch (Throwable e) {
                /**这里的异常根本就不需要去理，会遇到文件不是内容形式为tiff的情况**/
            }
        }

        // An image is returned only for display. For download, the bytes continue to the string or
        // attachment path even when they decoded as an image.
        if (image != null && !isShowAsDownload) {
            return image;
        }
        if (noAttach) {
			// With noAttach set, the bytes become a string in the platform default charset
			// whatever their content.
			return new String(b);
		}
        // An explicit name wins. Otherwise the name is "Download" followed by whatever StableUtils
        // derives from the bytes.
        String fn = "";
        if (fileName != null) {
            fn = fileName;
        } else {
            // 当fileName为null时, 根据文件内容判断文件类型
            fn = "Download" + StableUtils.getFileTypeFromBytes(b);
        }
        // 过短的txt内容直接作为字符串返回
        if (b.length < BYTE_LENGTH && ComparatorUtils.equals(fn, "Download.txt")) {
            // Content under 10 bytes whose name is exactly "Download.txt" is returned as text. For
            // example, 4 bytes of plain text with no file name are returned as a string rather
            // than an attachment. An explicit file name of "Download.txt" also matches.
            return new String(b);
        }
        // The bytes are registered under the "other" category, and the cache manager's return
        // value becomes the cell value.
        return AttachmentCacheManager.addAttachment("other", fn, b);
    }
    
	/**
	 * 将BlobDelegate直接作为附件处理
	 */
	private static Object delegateObject(BlobDelegate blobDelegate,
			String fileName) {
		// Unlike bytes2Object, no type is detected from content, so a missing name becomes plain
		// "Download". The delegate itself is cached, not its bytes.
		String fn = "";
		if (fileName != null) {
			fn = fileName;
		} else {
			fn = "Download";
		}
		return AttachmentCacheManager.addAttachment("other", fn, blobDelegate);
	}

	/**
	 * 将Blob对象转化为object字符串
	 */
	private static Object blob2Object(Blob blob, final boolean showAsImage, boolean isShowAsDownload,
			String fileName, boolean noAttach) {
		if (showAsImage) {
			try {
				// readImage consumes a stream, so a fresh binary stream is opened for each later
				// attempt.
				BufferedImage bf = GeneralUtils.readImage(blob
						.getBinaryStream());
				if (bf != null) {
					return bf;
				}
				// 尝试其他图片格式解码
				Object res = inputStream2Object(blob.getBinaryStream(),
						isShowAsDownload, null, noAttach);
				if (res instanceof Image) {
					return res;
				}
				// When neither decoder yields an image, the whole blob is read from position 1 as
				// UTF-8 text, with its length narrowed to int. Any exception logs and returns
				// null.
				return new String(blob.getBytes(1, (int) blob.length()), "UTF-8");
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(),e);
				return null;
			}
		} else {
			try {
				// A SQLException while opening the stream returns null rather than "".
				return inputStream2Object(blob.getBinaryStream(),
						isShowAsDownload, fileName, noAttach);
			} catch (SQLException e) {
				FRLogger.getLogger().error(e.getMessage(),e);
				return null;
			}
		}
	}

	/**
	 * 将Blob对象转化为object字符串
	 */
	private static Object blobDelegate2Object(BlobDelegate blobImpl,
			boolean showAsImage, boolean isShowAsDownload, String fileName, boolean noAttach) {
		if (showAsImage) {
			try {
				Blob blob = blobImpl.getBlob();
				BufferedImage bf = GeneralUtils.readImage(blob
						.getBinaryStream());
				if (bf != null) {
					return bf;
				}
				Object res = inputStream2Object(blob.getBinaryStream(),
						isShowAsDownload, null, noAttach);
				if (res instanceof Image) {
					return res;
				}
				// Same sequence as blob2Object, but on any exception this falls back to the
				// delegate's stored bytes instead of returning null.
				return new String(blob.getBytes(1L, (int) blob.length()), "UTF-8");
			} catch (Exception e) {
				return bytes2Object(blobImpl.getValue(), isShowAsDownload,
						fileName, noAttach);
			}
		} else {
			if (isShowAsDownload) {
				// Downloads skip reading bytes and decoding images entirely, and register the
				// delegate as an attachment.
				return delegateObject(blobImpl, fileName);
			} else {
				return bytes2Object(blobImpl.getValue(), isShowAsDownload,
						fileName, noAttach);
			}
		}
	}

	public static Object inputStream2Object(InputStream input,
			boolean isShowAsDownload, String fileName, boolean noAttach) {
		// Reads the whole stream into memory before conversion.
		return bytes2Object(GeneralUtils.inputStream2Bytes(input),
				isShowAsDownload, fileName, noAttach);
	}

	public static Object inputStream2Object(InputStream input,
			boolean isShowAsDownload, String fileName) {
		// Defaults noAttach to true, so download results become strings rather than attachments.
		return bytes2Object(GeneralUtils.inputStream2Bytes(input),
				isShowAsDownload, fileName, true);
	}
	
	/**
	 * 获得WEB应用请求的链接
	 * @param req req请求
	 * @return WEB应用请求链接
	 */
	public static String createServletURL(HttpServletRequest req) {
		// Joins the context path, a slash and the configured servlet mapping. For example, "/app"
		// plus mapping "x" gives "/app/x".
		StringBuffer urlBuf = new StringBuffer();
		urlBuf.append(req.getContextPath());
		urlBuf.append('/').append(ManagerFactory.getConfigProvider().getServletMapping());
		return urlBuf.toString();
	}

	/**
	 * Request attribute key under which request-body bytes are expected to be stored.
	 */
	public static final String REQ_IN = "__inputstream__";

	/**
	 * 从请求中获得InputStream对象
	 * 
	 * @param req
	 *            请求对象
	 * @return Inputstream对象
	 */
	public static InputStream getRequestInputStream(HttpServletRequest req) {
		// Reads the stored attribute, not the servlet input stream, so the bytes must have been
		// placed there earlier.
		byte[] bytes = (byte[]) req.getAttribute(REQ_IN);
		return new ByteArrayInputStream(bytes);
	}

	/**
	 * 从请求中获得参数，并做编码
	 * 
	 * @param req
	 *            HTTP请求
	 * @param paraName
	 *            参数名称
	 * @return 参数值
	 */
	public static String getHTTPRequestParameter(HttpServletRequest req, String paraName) {
		// Always applies checkURLDecode to the result.
		return getHTTPRequestEncodeParameter(req, paraName, true);
	}

	/**
	 * 从请求中获得参数，encode为true时做URL解码
	 * 
	 * @param req
	 *            HTTP请求
	 * @param paraName
	 *            参数名称
	 * @return 参数值
	 */
	public static String getHTTPRequestEncodeParameter(HttpServletRequest req, String paraName, boolean encode) {
		Object returnValue = null;
		
		// A plugin-provided handler takes precedence, and the default handler is used only when
		// none is registered.
		RequestParameterHandler handler = StableFactory
				.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class).getRequestParameterHandler();
		if (handler == null) {
			handler = DefaultRequestParameterHandler.getInstance();
		}
		
		// Sources are tried in order: request, attribute, JSON parameters, session. A later source
		// is consulted only while the value is still null.
		returnValue = handler.getParameterFromRequest(req, paraName);
		if (returnValue == null) {
			returnValue = handler.getParameterFromAttribute(req, paraName);
		} 
		// 取出JSON格式的数据
		if (returnValue == null) {
			returnValue = handler.getParameterFromJSONParameters(req, paraName);
		}
		
		if (returnValue == null) {
			returnValue = handler.getParameterFromSession(req, paraName);
		}
		
		if (returnValue == null) { 
			// 对中文参数名进行encode后再次尝试获取
			paraName = CodeUtils.cjkEncode(paraName);
			returnValue = handler.getParameterFromRequest(req, paraName);
			if (returnValue == null) {
				returnValue = handler.getParameterFromAttribute(req, paraName);
				if (returnValue == null) {
					returnValue = handler.getParameterFromSession(req, paraName);
				}
			}
		}
		// 尝试从浏览器请求报表服务器的输入流中去取参数
		if (returnValue == null) {
			returnValue = handler.getParameterFromRequestInputStream(req, paraName);
		}
		// With encode true the value is decoded; otherwise it is only converted to a string.
		return encode ? checkURLDecode(returnValue) : GeneralUtils.objectToString(returnValue);
	}

	
	/**
	 * Text is first decoded with CodeUtils and then URL-decoded as UTF-8. Malformed escapes, such
	 * as a lone "%" in "50%", throw IllegalArgumentException, and then the CodeUtils-decoded text
	 * is returned as is.
	 */
	private static String checkURLDecode(Object str) {
		if (str == null) {
			return null;
		}
		String temp = CodeUtils.decodeText(String.valueOf(str));
		try {
			return URLDecoder.decode(temp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch(IllegalArgumentException e){
			//如果一个参数没有做URLEncode(存在%)，那么就直接返回该参数
			return temp;
		}
	}
	

	/**
	 * 获得请求页面
	 * 
	 * @param req
	 *            请求
	 * @return 原始URL
	 */
	public static String getOriginalURL(HttpServletRequest req) {
		if (req == null) {
			return "";
		}
		// Parameters are appended from the parameter map. Each value is fetched again through
		// getHTTPRequestParameter, so it is the decoded value found by the handler's lookup, not
		// the raw request string.
		StringBuffer sb = req.getRequestURL();
		Map pMap = req.getParameterMap();
		Iterator itr = pMap.entrySet().iterator();
		Map.Entry entry;
		boolean isFirst = true;
		while (itr.hasNext()) {
			entry = (Map.Entry) itr.next();
			if (isFirst) {
				sb.append('?');
				isFirst = false;
			} else {
				sb.append('&');
			}
			sb.append(entry.getKey().toString());
			sb.append('=');
			sb.append(getHTTPRequestParameter(req, entry.getKey().toString()));
		}
		// The complete URL, including parameter names and values, is CJK-encoded as a whole.
		return CodeUtils.cjkEncode(sb.toString());
	}
	
	/**
	 * 写出模板到Response中指定的Writer
	 */
	public static void writeOutTemplate(String resource, HttpServletResponse response, Map map) throws IOException {
		PrintWriter writer = createPrintWriter(response);
		// 处理模板
        TemplateUtils.dealWithTemplate(resource, writer, map);
        
        // Flushing before close pushes the rendered template into the response stream.
        writer.flush();
        writer.close();
	}
    
    /**
     * 根据HttpServletResponse创建PrintWriter  --- 默认编码为ServerCharset
     * @param res
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException{
    	// Uses the server charset from the configuration provider.
    	return createPrintWriter(res, ManagerFactory.getConfigProvider().getServerCharset());
    }
    
    /**
     * 根据HttpServletResponse创建PrintWriter
     * @param res
     * @param charsetName
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String charsetName) throws IOException {
  
        PrintWriter writer;
		try {
			try{
				// A failure to set the encoding is ignored, and the content-type header below
				// still carries the charset.
				res.setCharacterEncoding(charsetName);
			} catch (Throwable e) {
			}
			String contentType = null;
	        try{
	        	contentType = res.getContentType();
	        }catch(Throwable e){
	        }
	        // A blank content type becomes text/html with the charset. An existing type gets the
	        // charset appended only when it has none, and one that already names a charset is left
	        // as is.
	        if(StringUtils.isBlank(contentType)){
		        res.setContentType("text/html;charset=" + charsetName);
	        }else {
	        	if(contentType.indexOf("charset=") == -1){
		        	res.setContentType(contentType + ";charset=" + charsetName);
	        	}
	        }
			// The writer encodes with charsetName itself, independent of the response's own
			// encoding. An unsupported charset is logged, and the fallback writer uses the
			// platform default charset.
			writer = new PrintWriter(new OutputStreamWriter(
					res.getOutputStream(), charsetName));
		} catch (UnsupportedEncodingException e) {
			FRLogger.getLogger().error(e.getMessage());
			writer = new PrintWriter(res.getOutputStream());
		}
        
		return writer;
    }
    
}
