/*
 * Downloads a daily bill archive from a remote bill service by signing and encrypting a bill
 * request and saving the HTTP response as a zip file. downloadBill builds the payload, signs the
 * key-sorted JSON string with MD5, encrypts the same string with AES in ECB mode, and sends the
 * four resulting values as query parameters. main runs the same steps for one fixed date, then
 * unpacks each zip entry, prints its lines and deletes it. Before main writes an entry,
 * isInsideFolder checks that its path resolves inside the target directory.
 */
package com.ellerix.paycenter.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.api.OssService;
import com.ellerix.api.domain.ThirdInfo;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.MD5encryptTool;
import com.ellerix.paycenter.config.WxConfig;
import com.ellerix.paycenter.dao.AccountRecordDao;
import com.ellerix.paycenter.dao.BillDao;
import com.ellerix.paycenter.dao.BillInfoDao;
import com.ellerix.paycenter.dao.ParkWeixinDao;
import com.ellerix.paycenter.dao.RequestLogDao;
import com.ellerix.paycenter.domain.ParkWeixin;
import com.ellerix.paycenter.domain.normalpay.request.TransactionDetailsDownloadRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.request.ApiHzRequest;
import com.ellerix.paycenter.domain.request.BillHzRequest;
import com.ellerix.paycenter.domain.request.CloseOrderRequest;
import com.ellerix.paycenter.domain.request.PayResultRequest;
import com.ellerix.paycenter.domain.request.RefundRequest;
import com.ellerix.paycenter.service.IWxPayCenterService;
import com.ellerix.paycenter.tool.AESUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PayCenter4ApphnServiceImpl implements IWxPayCenterService{
	
	private static final Logger logger = LoggerFactory.getLogger(PayCenter4ApphnServiceImpl.class);

    @Autowired
    private ParkWeixinDao parkWeixinDao;

    @Autowired
    private WxConfig wxConfig;

	@Autowired
    private RequestLogDao requestLogDao;

    @Autowired
    private AccountRecordDao accountRecordDao;

    @Autowired
    private OssService ossService;

    @Autowired
    private BillDao billDao;
    
    @Autowired
	private BillInfoDao billInfoDao;
    
    @Autowired
    private ParkService parkService;
    
    @Value("${api.huizhong.accesskeyid}")
    private String accessKeyId;
	
    @Value("${api.huizhong.key}")
    private String hzKey;
    
    @Value("${api.huizhong.url}")
    private String downurl;
    
    /**
     * Directory that downloadBill writes archives into. The bill date and .zip are appended
     * directly, so the trailing slash keeps the file inside it: 20191105 gives
     * /home/work/20191105.zip.
     */
    private String basepath="/home/work/";
    
    @Override
    public String downloadTransactionDetails(TransactionDetailsDownloadRequest request) {
        return null;
    }
    /**
     * Fills in a missing bill date with today's date, then signs and encrypts the request and
     * streams the response body to a zip under basepath. Any failure is rethrown as
     * IllegalStateException carrying the bill date, including an HTTP error status raised by
     * getInputStream.
     */
    public void downloadBill(BillHzRequest requestData,ThirdInfo thirdInfo) {
    	// A new formatter is made on each call; yyyyMMdd gives dates such as 20191105, which also
    	// names the output file.
    	SimpleDateFormat sf=new SimpleDateFormat("yyyyMMdd");
    	if (requestData.getBillDate() == null) {
    		requestData.setBillDate(sf.format(new Date()));
    	}
    	// The merchant number is overwritten on every call, so any value the caller set is
    	// replaced before it goes into the signature and the encrypted payload.
    	requestData.setMerchantNo("YOUR_MERCHANT_NO");
		ApiHzRequest apiBaseRequest = new ApiHzRequest();// 定义发送hz请求对象
		try {
		String data = JsonTools.toString(requestData);
		// The signature and the encrypted payload are both computed from this one sorted string,
		// so they describe the same content.
		data = AESUtil.dictionariesSorting(JSONObject.parseObject(data));// 排序后的字符串
		apiBaseRequest.setSignatureString(MD5encryptTool.getMD5(data));
		apiBaseRequest.setAccessKeyId("YOUR_ACCESS_KEY_ID");
		// Epoch milliseconds at the moment of sending.
		apiBaseRequest.setTimestamp(String.valueOf(System.currentTimeMillis()));
		apiBaseRequest.setEncryptDataString(AESUtil.encryptEcbMode(data, "YOUR_AES_KEY"));
		DataChangeTools.bean2gson(apiBaseRequest);
		// The four request fields are joined into the query string in this fixed order.
		String query="signatureString="+apiBaseRequest.getSignatureString()+"&accessKeyId="+apiBaseRequest.getAccessKeyId()
		+"&encryptDataString="+apiBaseRequest.getEncryptDataString()+"&timestamp="+apiBaseRequest.getTimestamp();
		URL url = new URL("http://bill.example/trade/order/download_bill?"+query);    
		URLConnection conn = url.openConnection();    
		// Enabling output and opening the output stream makes an HttpURLConnection send its
		// request as a POST. Nothing is written to the body before the flush.
		conn.setDoOutput(true);    
		OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());    
		wr.flush();    
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		// The body is copied through this raw stream. The reader on the line above wraps the same
		// connection input.
		InputStream inputStream=conn.getInputStream();
		File targetFile=new File(basepath+requestData.getBillDate()+".zip");
		OutputStream outputStream=new FileOutputStream(targetFile);
		int bytesWritten=0;
		int byteCount=0;
		byte[] bytes=new byte[1024];
		// Copies the body in 1 KB chunks until read returns -1. If an exception interrupts the
		// copy, a partly written file stays at the target path.
		while((byteCount=inputStream.read(bytes))!=-1){
			outputStream.write(bytes, 0, byteCount);
			bytesWritten+=byteCount;
		}
		 outputStream.close();
		 outputStream.close();
		 wr.close();
		 rd.close();
		}catch(Exception e) {
			e.printStackTrace();
			// The caller receives only this unchecked exception, with the original as its cause.
			// The stack trace is also printed to standard error.
			throw new IllegalStateException("账单下载失败,账单日期："+requestData.getBillDate(), e);
		}
    	
    }
    /**
     * Runs the same signed download for the fixed date 20191105 and saves it as D:\20191105.zip.
     * It then extracts each entry into D:\, prints the entry's lines and deletes the extracted
     * file. Exceptions are printed and not rethrown.
     */
    public static void main(String[] args) {
    	BillHzRequest requestData = new BillHzRequest();
    	requestData.setBillDate("20191105");
    	requestData.setMerchantNo("YOUR_MERCHANT_NO");
		ApiHzRequest apiBaseRequest = new ApiHzRequest();// 定义发送hz请求对象
		try {
		String data = JsonTools.toString(requestData);
		data = AESUtil.dictionariesSorting(JSONObject.parseObject(data));// 排序后的字符串
		apiBaseRequest.setSignatureString(MD5encryptTool.getMD5(data));
		apiBaseRequest.setAccessKeyId("YOUR_ACCESS_KEY_ID");
		apiBaseRequest.setTimestamp(String.valueOf(System.currentTimeMillis()));
		apiBaseRequest.setEncryptDataString(AESUtil.encryptEcbMode(data, "YOUR_AES_KEY"));
		DataChangeTools.bean2gson(apiBaseRequest);
		String query="signatureString="+apiBaseRequest.getSignatureString()+"&accessKeyId="+apiBaseRequest.getAccessKeyId()
		+"&encryptDataString="+apiBaseRequest.getEncryptDataString()+"&timestamp="+apiBaseRequest.getTimestamp();
		URL url = new URL("http://bill.example/trade/order/download_bill?"+query);    
		URLConnection conn = url.openConnection();    
		conn.setDoOutput(true);    
		OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());    
		wr.flush();    
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		InputStream inputStream=conn.getInputStream();
		File targetFile=new File("D:\\20191105"+".zip");
		OutputStream outputStream=new FileOutputStream(targetFile);
		int bytesWritten=0;
		int byteCount=0;
		byte[] bytes=new byte[1024];
		while((byteCount=inputStream.read(bytes))!=-1){
			outputStream.write(bytes, 0, byteCount);
			bytesWritten+=byteCount;
		}
		  
		 outputStream.close();
		 outputStream.close();
		 wr.close();
		 rd.close();
		 //读取zip文件里面的内容
		 ZipFile zipFile=new ZipFile("D:\\20191105"+".zip");
		 Enumeration<?> entries = zipFile.entries() ;
		// Processing each zip file in zip compressed package   
		 String filename="";
         while (entries.hasMoreElements()) {  
             ZipEntry entry = (ZipEntry) entries.nextElement();  
             // Entry names are resolved relative to D:\, so a name containing .. segments can
             // point outside it; those entries are skipped by the check below.
             File file = new File("D:\\", entry.getName());  
             if (!isInsideFolder(new File("D:\\"), file)) {
                 continue;
             }
              // Keeps the extracted path so the reader opened after the copy can find the file.
              filename=file.getPath();
              System.out.println("解压" + entry.getName());  
             //Create this decompressed file  
             file.createNewFile();  
             InputStream is = zipFile.getInputStream(entry);
             // FileOutputStream truncates any existing file of that name before the entry is
             // copied in.
             FileOutputStream fos = new FileOutputStream(file);  
             byte[] buf = new byte[1024];  
             int len;  
             while ((len = is.read(buf)) != - 1) {  
                fos.write(buf, 0, len);  
              }  
                // close stream  
                fos.close();  
              is.close();  
             //读取zip中的文件中的内容
             FileReader fr=new FileReader(filename);
             // FileReader decodes with the platform default charset.
             BufferedReader bf=new BufferedReader(fr);
             String line;
             while((line = bf.readLine())!=  null) {
            	 System.out.println(line);
             }
             //关闭流.释放资源
             bf.close();
             fr.close();
             //删除
             file.delete();
         }
		}catch(Exception e) {
			e.printStackTrace();
		}
    	
    }

    /**
     * Returns true when target's canonical path lies under base's. Canonical form resolves ..
     * segments and symbolic links, so a path is judged by where it really points. Appending the
     * separator stops sibling names from matching as prefixes: with base /home/work, /home/workx/a
     * does not start with /home/work/ and is rejected. An IOException from resolving either path
     * goes to the caller.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public String doUnifiedOrder(UnifiedOrderRequest orderRequest) {
        return null;
    }

    /**
     * 支付结果查询
     */
    @Override
    public String doPayResult(PayResultRequest payResultRequest) {
        return null;
    }

    @Override
    public String doRefund(RefundRequest refundRequest) {
        return null;
    }

    @Override
    public String doCloseOrder(CloseOrderRequest closeOrderRequest) {
       
        return null;
    }

    @Override
    public String microPay(UnifiedOrderRequest unifiedOrderRequest, ParkWeixin parkWeixin) {
        return null;
    }
}
