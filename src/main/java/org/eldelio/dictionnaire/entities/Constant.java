/*
 * Gathers the app's fixed service endpoints, request type codes, message codes and two mutable
 * flags as static members read directly by class name. Most endpoints are complete absolute URLs.
 * CHECKVERSION and appUpdate carry no scheme or host, so they only work once joined to a base
 * address. The int message codes are plain values with no grouping, so distinct names can share a
 * number, as the version and dictionary codes do. zixunflag and taolunflag are the only non-final
 * members, which makes them process-wide state that any class may change.
 */
package org.eldelio.dictionnaire.entities;

public class Constant {
	
	
	/**
	 * 验证vip的接口
	 */
	public final static String ISVIP = "http://dict-service.example/vip/verify";
	/*
	 * 函数xml链接
	 */
	public static final String serverUrl = "http://www.dict-service.example/";
	public static final String LEFTPIC = "http://dict-service.example/app_back";  //左菜单的图片	
	public static final String DICTLOGIN = "https://dict-service.example/site/alogin";  //登陆，回应成功和失败
	public static final String DICTSEARCH = "http://dict-service.example/dict/asearch";  //查询列表			
	public static final String DICTADD = "http://dict-service.example/dict/nwadd"; //添加生词			
	public static final String DICTDELETE = "http://dict-service.example/dict/nwdelete"; //删除生词					
	public static final String DICTWEEKS = "http://dict-service.example/dict/noteweeks";//回应，返回本周周数如：33|34（如果传入周数为头周，即返回33|34）
	public static final String DICTWEEK = "http://dict-service.example/dict/noteweek";//获取指定周的生词列表，回应 返回生词内容，格式为：单词|解释</br>单词|解释
	public static final String APP_PATH= "http://dict-service.example/";
	/**
	 * This is a relative path with no host, so it needs a base in front of it; because APP_PATH
	 * ends in a slash, concatenating the two gives a full URL with no extra separator.
	 */
	public static final String  CHECKVERSION="apps/version";
	public static final String SOFTVERSION="3.1";
	public static final String DICTLIST="http://dict-service.example/dict/acomplete";//模糊查询获取单词
	//好法语新的url：
	public static final String JIAOCAITYPE="1";//三种url类型，1：背单词类，2：新闻类，3：教材类
	public static final String XINWENTYPE="2";//2：新闻类
	public static final String WENXUETYPE="4";//3：应用文，4：文学；
	//新闻类
	public static final String AEBOOK = "http://dict-service.example//ecoute/aebook";//参数：type
	public static final String VEDIOINFO="http://dict-service.example//ecoute/aecoute";//三个参数，类型，课本ID，课本中的文章ID
	public static final String BOOKCATEGORY="http://dict-service.example//ecoute/aebooks";
	
	public static final String vipurl="http://dict-service.example//vip/ajoin";//加入联盟接口
	public static final String ANEW_WORDS_DATE="http://dict-service.example/dict/anwords_date";
	public static final String ANEW_WORDS_ALPHA="http://dict-service.example/dict/anwords_alpha";//by android level,40 words each time;
	public static final String VIPINFO="http://dict-service.example/user/vip";//Vip参数
	public static final String PRICE="http://dict-service.example//vip/fee";//第一个参数：非vip为0，vip为1，第二个参数1月为1，1年为2，永久为3
	public static final String AVATAR_PATH="http://dict-service.example/uploads/avatar/";//头像路径
	public static final String ANEW_WORD_DETAIL="http://dict-service.example/dict/anword";// by android level, detailed word info;
	public static final String ANEW_WORD_ALPHA="http://dict-service.example/dict/anword_alpha";//alphabet param;
	public static final String APROVERB="http://dict-service.example/refer/aproverb";    //点击具体法语成语回应
	public static final String APROVERBS="http://dict-service.example/refer/aproverbs";//按字母序回一组成语
	public static final String FNAME="http://dict-service.example//refer/aprenoms";//第一个是姓，类型如：A ，b，c等等字母
	public static final String FNAMEALL="http://dict-service.example//refer/aprenom";//返回姓的具体信息，类型如：Chen等等；
	public static final String ANWORDS_ALPHA="http://dict-service.example//dict/anwords_alpha";//详细单词接口，参数：level,alpha;
	public static final String ANWORD_ALPHA="http://dict-service.example//dict/anword_alpha";// ANWORD_ALPHA,参数 anword_id;
	public static final String DICTXM="http://dict-service.example/refer/aprenom";//点击具体信息回应
	public static final String DICTYANYU="http://dict-service.example/refer/aproverbe";//点击具体词的返回结果
	public static final String DICTSEARCHEXIST="http://dict-service.example//dict/nwexist";//判断生词是否存在，存在返回1|id,不存在返回0
	public static final String DICTYF="http://dict-service.example/grammaire/alist";//语法列表,返回一组词语
	public static final String YUFADETAIL="http://dict-service.example/grammaire/aview";//点击具体词返回结果；
	public static final String UPLOAD="http://dict-service.example/apps/install";//每次打开的时候调用，增加电话型号广告
	/**
	 * These are version-check message codes. The values 111 and 112 also belong to DICTRIGHT and
	 * DICTWRONG, so a handler that receives both groups cannot tell them apart by number.
	 */
	public static final int msg_checkingversion=110;
	public static final int msg_findnewversion=111;
	public static final int msg_notfindnewversion=112;
	//下载更新
	public final static String appUpdate="uploads/apps/Jours.apk";
	public final static String FOLDERNAME="/Llfj/Image/lcfj";//建立存放图片的文件夹
	/**
	 * final fixes only the array reference, so any caller can still reassign its four elements,
	 * which sit at indexes 0 to 3.
	 */
	public static final String[] APPTYPE={"LCF-J","LCF-D","LCF-M","LCF-E"};
	public static final int DICTWRONG=112;
	public static final int DICTRIGHT=111;//联机词典消息变量
	public static final int DICTCHANGERIGHT=113; //联机词典消息变量
	public static final int DICTCHANGEWRONG=114;
	/**
	 * Each topic has a base code followed by _REFRESH and _RELOAD codes one and two higher, e.g.
	 * YANYU 115, YANYU_REFRESH 116, YANYU_RELOAD 117.
	 */
	public static final int YANYU=115;		
	public static final int YANYU_REFRESH=116;  //首先刷新状态
	public static final int YANYU_RELOAD=117;   //在刷新之后重新读取
	public static final int XINMING=118;		
	public static final int XINMING_REFRESH=119;  
	public static final int XINMING_RELOAD=120;  
	public static final int YUFA=121;
	public static final int YUFA_REFRESH=122;  
	public static final int YUFA_RELOAD=123;
	public static final int YANYU1=124; //俗语
	public static final int YUFAOFF=125; //语法离线
	/**
	 * This flag is non-final and starts at 1, so one copy is shared by every class that reads or
	 * writes it for the life of the process.
	 */
	public static int zixunflag=1;
	public static int taolunflag=1;	

}
