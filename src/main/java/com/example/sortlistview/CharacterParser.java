/*
 * Turns each character of a string into toneless pinyin. ASCII passes through, characters listed
 * in LEVEL2 take their listed syllable, and other characters are encoded in GBK and located by
 * code in LEVEL1_STARTS, whose index picks the matching entry of the split LEVEL1_SYLLABLES.
 * Anything that fits none of these comes back unchanged. One shared instance, created when the
 * class loads, parses LEVEL2 into a map once in its constructor, and getSelling then joins the
 * per-character results. The map and the syllable array are only written during construction.
 */
package com.example.sortlistview;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Spells Chinese text in pinyin without tones, for sorting and searching the drug list:
 * "二甲双胍" gives "erjiashuanggua". Characters that are not Chinese are kept as they are.
 * <p>
 * The 3755 common characters (GB2312 level 1) are ordered by pinyin in GB2312, so the code at
 * which each syllable starts finds a character's syllable. The 3008 rarer level-2 characters,
 * which GB2312 orders by radical, are listed under their syllables. Characters with several
 * readings get the one GB2312 sorts them by.
 */
public class CharacterParser {
	/**
	 * Created during class initialization, before LEVEL1_STARTS is assigned, so the constructor
	 * may only use the constant strings LEVEL2 and LEVEL1_SYLLABLES, which the compiler inlines;
	 * reading LEVEL1_STARTS there would find null.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	/**
	 * Entry i pairs with level1Syllables[i], so both lists must keep the same length and order,
	 * and the ascending order is what Arrays.binarySearch in convert relies on.
	 */
	private static final int[] LEVEL1_STARTS = {
			0xb0a1, 0xb0a3, 0xb0b0, 0xb0b9, 0xb0bc, 0xb0c5, 0xb0d7, 0xb0df, 0xb0ee, 0xb0fa, 0xb1ad, 0xb1bc,
			0xb1c0, 0xb1c6, 0xb1de, 0xb1ea, 0xb1ee, 0xb1f2, 0xb1f8, 0xb2a3, 0xb2b6, 0xb2c1, 0xb2c2, 0xb2cd,
			0xb2d4, 0xb2d9, 0xb2de, 0xb2e3, 0xb2e5, 0xb2f0, 0xb2f3, 0xb2fd, 0xb3ac, 0xb3b5, 0xb3bb, 0xb3c5,
			0xb3d4, 0xb3e4, 0xb3e9, 0xb3f5, 0xb4a7, 0xb4a8, 0xb4af, 0xb4b5, 0xb4ba, 0xb4c1, 0xb4c3, 0xb4cf,
			0xb4d5, 0xb4d6, 0xb4da, 0xb4dd, 0xb4e5, 0xb4e8, 0xb4ee, 0xb4f4, 0xb5a2, 0xb5b1, 0xb5b6, 0xb5c2,
			0xb5c5, 0xb5cc, 0xb5df, 0xb5ef, 0xb5f8, 0xb6a1, 0xb6aa, 0xb6ab, 0xb6b5, 0xb6bd, 0xb6cb, 0xb6d1,
			0xb6d5, 0xb6de, 0xb6ea, 0xb6f7, 0xb6f8, 0xb7a2, 0xb7aa, 0xb7bb, 0xb7c6, 0xb7d2, 0xb7e1, 0xb7f0,
			0xb8c1, 0xb8c3, 0xb8c9, 0xb8d4, 0xb8dd, 0xb8e7, 0xb8f8, 0xb8f9, 0xb8fb, 0xb9a4, 0xb9b3, 0xb9bc,
			0xb9ce, 0xb9d4, 0xb9d7, 0xb9e2, 0xb9e5, 0xb9f5, 0xb9f8, 0xb9fe, 0xbaa1, 0xbaa8, 0xbabb, 0xbabe,
			0xbac7, 0xbad9, 0xbadb, 0xbadf, 0xbae4, 0xbaed, 0xbaf4, 0xbba8, 0xbbb1, 0xbbb6, 0xbbc4, 0xbbd2,
			0xbbe7, 0xbbed, 0xbbf7, 0xbcce, 0xbcdf, 0xbda9, 0xbdb6, 0xbdd2, 0xbded, 0xbea3, 0xbebc, 0xbebe,
			0xbecf, 0xbee8, 0xbeef, 0xbef9, 0xbfa6, 0xbfaa, 0xbfaf, 0xbfb5, 0xbfbc, 0xbfc0, 0xbfcf, 0xbfd3,
			0xbfd5, 0xbfd9, 0xbfdd, 0xbfe4, 0xbfe9, 0xbfed, 0xbfef, 0xbff7, 0xc0a4, 0xc0a8, 0xc0ac, 0xc0b3,
			0xc0b6, 0xc0c5, 0xc0cc, 0xc0d5, 0xc0e2, 0xc0e5, 0xc1a9, 0xc1aa, 0xc1b8, 0xc1c3, 0xc1d0, 0xc1d5,
			0xc1e1, 0xc1ef, 0xc1fa, 0xc2a5, 0xc2ab, 0xc2cd, 0xc2d3, 0xc2d5, 0xc2dc, 0xc2e8, 0xc2f1, 0xc2f7,
			0xc3a2, 0xc3a8, 0xc3b4, 0xc3b5, 0xc3c5, 0xc3c8, 0xc3d0, 0xc3de, 0xc3e7, 0xc3ef, 0xc3f1, 0xc3f7,
			0xc3fd, 0xc3fe, 0xc4b1, 0xc4b4, 0xc4c3, 0xc4ca, 0xc4cf, 0xc4d2, 0xc4d3, 0xc4d8, 0xc4d9, 0xc4db,
			0xc4dc, 0xc4dd, 0xc4e8, 0xc4ef, 0xc4f1, 0xc4f3, 0xc4fa, 0xc4fb, 0xc5a3, 0xc5a7, 0xc5ab, 0xc5af,
			0xc5b0, 0xc5b2, 0xc5b6, 0xc5b7, 0xc5be, 0xc5c4, 0xc5ca, 0xc5d2, 0xc5d7, 0xc5de, 0xc5e7, 0xc5e9,
			0xc5f7, 0xc6aa, 0xc6ae, 0xc6b2, 0xc6b4, 0xc6b9, 0xc6c2, 0xc6ca, 0xc6cb, 0xc6da, 0xc6fe, 0xc7a3,
			0xc7b9, 0xc7c1, 0xc7d0, 0xc7d5, 0xc7e0, 0xc7ed, 0xc7ef, 0xc7f7, 0xc8a6, 0xc8b1, 0xc8b9, 0xc8bb,
			0xc8bf, 0xc8c4, 0xc8c7, 0xc8c9, 0xc8d3, 0xc8d5, 0xc8d6, 0xc8e0, 0xc8e3, 0xc8ed, 0xc8ef, 0xc8f2,
			0xc8f4, 0xc8f6, 0xc8f9, 0xc8fd, 0xc9a3, 0xc9a6, 0xc9aa, 0xc9ad, 0xc9ae, 0xc9af, 0xc9b8, 0xc9ba,
			0xc9ca, 0xc9d2, 0xc9dd, 0xc9e9, 0xc9f9, 0xcaa6, 0xcad5, 0xcadf, 0xcba2, 0xcba4, 0xcba8, 0xcbaa,
			0xcbae, 0xcbb1, 0xcbb5, 0xcbb9, 0xcbc9, 0xcbd1, 0xcbd5, 0xcbe1, 0xcbe4, 0xcbef, 0xcbf2, 0xcbfa,
			0xcca5, 0xccae, 0xccc0, 0xcccd, 0xccd8, 0xccd9, 0xccdd, 0xccec, 0xccf4, 0xccf9, 0xccfc, 0xcda8,
			0xcdb5, 0xcdb9, 0xcdc4, 0xcdc6, 0xcdcc, 0xcdcf, 0xcdda, 0xcde1, 0xcde3, 0xcdf4, 0xcdfe, 0xcec1,
			0xcecb, 0xcece, 0xced7, 0xcef4, 0xcfb9, 0xcfc6, 0xcfe0, 0xcff4, 0xd0a8, 0xd0bd, 0xd0c7, 0xd0d6,
			0xd0dd, 0xd0e6, 0xd0f9, 0xd1a5, 0xd1ab, 0xd1b9, 0xd1c9, 0xd1ea, 0xd1fb, 0xd2ac, 0xd2bb, 0xd2f0,
			0xd3a2, 0xd3b4, 0xd3b5, 0xd3c4, 0xd3d8, 0xd4a7, 0xd4bb, 0xd4c5, 0xd4d1, 0xd4d4, 0xd4db, 0xd4df,
			0xd4e2, 0xd4f0, 0xd4f4, 0xd4f5, 0xd4f6, 0xd4fa, 0xd5aa, 0xd5b0, 0xd5c1, 0xd5d0, 0xd5da, 0xd5e4,
			0xd5f4, 0xd6a5, 0xd6d0, 0xd6db, 0xd6e9, 0xd7a5, 0xd7a7, 0xd7a8, 0xd7ae, 0xd7b5, 0xd7bb, 0xd7bd,
			0xd7c8, 0xd7d7, 0xd7de, 0xd7e2, 0xd7ea, 0xd7ec, 0xd7f0, 0xd7f2,
	};

	/**
	 * One syllable per entry of LEVEL1_STARTS, in the same order; exactly one space must separate
	 * them, since split(" ") turns a double space into an empty syllable.
	 */
	private static final String LEVEL1_SYLLABLES = ""
			+ "a ai an ang ao ba bai ban bang bao bei ben beng bi bian biao bie bin bing bo bu ca cai can cang "
			+ "cao ce ceng cha chai chan chang chao che chen cheng chi chong chou chu chuai chuan chuang chui "
			+ "chun chuo ci cong cou cu cuan cui cun cuo da dai dan dang dao de deng di dian diao die ding diu "
			+ "dong dou du duan dui dun duo e en er fa fan fang fei fen feng fu ga gai gan gang gao ge gei gen "
			+ "geng gong gou gu gua guai guan guang gui gun guo ha hai han hang hao he hei hen heng hong hou "
			+ "hu hua huai huan huang hui hun huo ji jia jian jiang jiao jie jin jing jiong jiu ju juan jue "
			+ "jun ka kai kan kang kao ke ken keng kong kou ku kua kuai kuan kuang kui kun kuo la lai lan lang "
			+ "lao lei leng li lia lian liang liao lie lin ling liu long lou lu luan lue lun luo ma mai man "
			+ "mang mao me mei men meng mi mian miao mie min ming miu mo mou mu na nai nan nang nao ne nei nen "
			+ "neng ni nian niang niao nie nin ning niu nong nu nuan nue nuo o ou pa pai pan pang pao pei pen "
			+ "peng pi pian piao pie pin ping po pou pu qi qia qian qiang qiao qie qin qing qiong qiu qu quan "
			+ "que qun ran rang rao re ren reng ri rong rou ru ruan rui run ruo sa sai san sang sao se sen "
			+ "seng sha shai shan shang shao she shen sheng shi shou shu shua shuai shuan shuang shui shun "
			+ "shuo si song sou su suan sui sun suo ta tai tan tang tao te teng ti tian tiao tie ting tong tou "
			+ "tu tuan tui tun tuo wa wai wan wang wei wen weng wo wu xi xia xian xiang xiao xie xin xing "
			+ "xiong xiu xu xuan xue xun ya yan yang yao ye yi yin ying yo yong you yu yuan yue yun za zai zan "
			+ "zang zao ze zei zen zeng zha zhai zhan zhang zhao zhe zhen zheng zhi zhong zhou zhu zhua zhuai "
			+ "zhuan zhuang zhui zhun zhuo zi zong zou zu zuan zui zun zuo "
			;

	/**
	 * Any character other than a-z counts as a listed character, so a space or punctuation placed
	 * here would be mapped to the current syllable too.
	 */
	private static final String LEVEL2 = ""
			+ "a吖锕ai捱嗳嗌嫒瑷暧砹锿霭an谙埯揞犴庵桉铵鹌黯ao坳拗嗷岙廒遨媪骜獒聱螯鏊鳌鏖ba茇菝岜灞钯粑鲅魃bai捭掰ban阪坂钣瘢癍舨"
			+ "bang蒡浜bao勹葆孢煲鸨褓趵龅bei孛邶蓓呗悖碚鹎褙鐾鞴ben畚坌贲锛beng嘣甏"
			+ "bi匕俾芘荜荸萆薜吡哔狴庳愎滗濞弼妣婢嬖璧畀铋秕裨筚箅篦舭襞跸髀bian匾弁苄忭汴缏煸砭碥窆褊蝙笾鳊biao婊骠杓飑飙飚灬镖镳瘭裱鳔髟"
			+ "bie蹩bin傧豳缤玢槟殡膑镔髌鬓bing禀冫邴摒bo亳蕃啵饽檗擘礴钹鹁簸跛踣bu卟逋瓿晡钚钸醭ca嚓礤can骖璨粲黪cang伧"
			+ "cao艹嘈漕螬艚ce恻cen岑涔ceng噌cha猹馇汊姹杈槎檫锸镲衩chai侪钗瘥虿chan冁谄蒇廛忏潺澶孱羼婵骣觇禅镡蟾躔"
			+ "chang伥鬯苌菖徜怅惝阊娼嫦昶氅鲳chao怊晁焯耖che坼屮砗chen谌谶抻嗔宸琛榇碜龀cheng丞埕枨柽晟塍瞠铖裎蛏酲"
			+ "chi傺墀茌叱哧啻嗤彳饬媸敕眵鸱瘛褫蚩螭笞篪豉踟魑chong茺忡憧铳舂艟chou俦帱惆瘳雠chu亍刍怵憷绌杵楮樗褚蜍蹰黜chuai搋啜膪踹"
			+ "chuan舛遄巛氚钏舡chuang怆chui陲棰槌chun莼鹑蝽chuo辶辍踔龊ci茈呲祠鹚糍cong苁淙骢琮璁枞cou辏腠cu蔟徂猝殂蹙蹴"
			+ "cuan汆撺爨镩cui萃啐悴璀榱毳cun忖皴cuo厝嵯脞锉矬痤鹾蹉da耷哒嗒怛妲沓褡笪靼鞑dai埭甙呔岱迨骀绐玳黛"
			+ "dan儋萏啖澹殚赕眈疸瘅聃箪dang谠凼菪宕砀铛裆dao刂叨忉氘纛de锝deng噔嶝戥磴镫簦di氐籴诋谛邸坻荻嘀娣柢棣觌砥碲睇镝羝骶dia嗲"
			+ "dian阽坫巅玷钿癜癫簟踮diao铞铫貂鲷die垤堞揲喋牒瓞耋蹀鲽ding仃啶玎腚碇疔耵酊diu铥dong垌咚岽峒氡胨胴硐鸫dou蔸钭窦蚪篼"
			+ "du芏嘟渎椟牍蠹笃髑黩duan椴煅簖dui怼憝碓dun沌炖砘礅盹镦趸duo咄哚缍铎裰踱e噩谔垩苊莪萼呃愕屙婀轭腭锇锷鹗颚鳄ei诶en蒽摁"
			+ "er迩珥铒鸸鲕fa垡砝fan蘩幡梵燔畈蹯fang匚邡枋钫舫鲂fei芾狒悱淝妃绯榧腓斐扉镄痱蜚篚翡霏鲱fen偾瀵棼鲼鼢feng俸酆葑唪沣砜"
			+ "fou缶fu匐凫阝郛芙苻茯莩菔拊呋呒幞怫滏艴孚驸绂绋桴赙祓砩黻黼罘稃馥蚨蜉蝠蝮麸趺跗鲋鳆ga尬尕尜旮钆gai丐陔垓戤赅"
			+ "gan坩苷尴擀泔淦澉绀橄旰矸疳酐gang戆罡筻gao睾诰郜藁缟槔槁杲锆ge鬲仡哿圪塥嗝搿膈硌镉袼虼舸骼gen亘茛哏艮geng哽赓绠鲠"
			+ "gong廾珙肱蚣觥gou佝诟岣遘媾缑枸觏彀笱篝鞲gu嘏诂菰呱崮汩梏轱牯牿臌毂瞽罟钴锢鸪鹄痼蛄酤觚鲴鹘gua卦诖栝胍鸹guai掴"
			+ "guan倌莞掼涫盥鹳鳏guang咣犷桄胱gui匦刿庋宄妫桧晷皈簋鲑鳜gun丨衮绲磙鲧guo馘埚呙帼崞猓椁虢聒蜾蝈ha铪hai嗨胲醢"
			+ "han邗菡撖瀚晗焓顸颔蚶鼾hang沆绗颃hao蒿薅嗥嚆濠灏昊皓颢蚝he诃劾壑嗬阖纥曷盍颌蚵翮heng蘅珩桁hong黉訇讧荭蕻薨闳泓"
			+ "hou堠後逅瘊篌糇鲎骺hu冱唿囫岵猢怙惚浒滹琥槲轷觳烀煳戽扈祜瓠鹕鹱虍笏醐斛hua骅桦砉铧huai踝huan郇奂萑擐圜獾洹浣漶寰逭缳锾鲩鬟"
			+ "huang隍徨湟潢遑璜肓癀蟥篁鳇hui诙茴荟蕙咴哕喙隳洄浍彗缋晖恚虺蟪麾hun诨馄阍溷珲huo劐藿攉嚯夥钬锪镬耠蠖"
			+ "ji丌亟乩剞佶偈墼芨芰荠蒺蕺掎叽咭哜唧岌嵴洎彐屐骥畿玑楫殛戟戢赍觊犄齑矶羁嵇稷瘠虮笈笄暨跻跽霁鲚鲫髻麂"
			+ "jia伽郏葭岬浃迦珈戛胛恝铗镓痂瘕蛱笳袈跏jian僭谏谫菅蒹搛囝湔蹇謇缣枧楗戋戬牮犍毽腱睑锏鹣裥笕翦趼踺鲣鞯jiang茳洚绛缰犟礓耩糨豇"
			+ "jiao佼僬艽茭挢噍峤徼湫姣敫皎鹪蛟醮跤鲛jie讦诘卩拮喈嗟婕孑桀碣疖颉蚧羯鲒骱jin卺荩堇噤馑廑妗缙瑾槿赆觐钅衿矜"
			+ "jing刭儆阱菁獍憬泾迳弪婧肼胫腈旌靓jiong冂迥炅扃jiu僦啾阄柩桕鸠鹫赳鬏ju倨讵苣苴莒掬遽屦琚椐榘榉橘犋飓钜锔窭裾趄醵踽龃雎鞫"
			+ "juan鄄狷涓桊蠲锩镌隽jue厥劂谲矍蕨噘崛獗孓珏桷橛爝镢蹶觖jun捃皲麇ka佧咔胩kai剀垲蒈忾恺铠锎锴kan侃莰阚戡龛瞰kang伉闶钪"
			+ "kao尻栲犒铐ke嗑岢恪溘骒缂珂轲氪瞌钶锞稞疴窠颏蝌髁ken裉keng铿kong倥崆箜kou芤蔻叩眍筘ku刳堀喾绔骷kua侉"
			+ "kuai蒯郐哙狯脍kuan髋kuang诓诳邝圹夼哐纩贶kui馗匮夔蒉揆喹喟悝愦逵暌睽聩蝰篑跬kun悃阃琨锟醌鲲髡kuo蛞la剌邋旯砬瘌"
			+ "lai崃徕涞濑赉睐铼癞籁lan岚漤榄斓罱镧褴lang莨蒗啷阆锒稂螂lao唠崂栳铑铹痨耢醪le仂叻泐鳓lei羸诔嘞嫘缧檑耒酹leng塄愣"
			+ "li俪俚郦坜苈莅蓠藜呖唳喱猁溧澧逦娌嫠骊缡枥栎轹戾砺詈罹锂鹂疠疬蛎蜊蠡笠篥粝醴跞雳鲡鳢黧lian蔹奁潋濂琏楝殓臁裢裣蠊鲢liang墚椋踉魉"
			+ "liao蓼尥嘹獠寮缭钌鹩lie冽埒捩咧洌趔躐鬣lin蔺啉嶙廪懔遴檩辚膦瞵粼躏麟ling酃苓呤囹泠绫柃棂瓴聆蛉翎鲮liu浏遛骝绺旒熘锍镏鹨鎏"
			+ "long垅茏泷珑栊胧砻癃lou偻蒌喽嵝镂瘘耧蝼髅lu垆捋撸噜闾泸渌漉逯璐栌榈橹轳辂辘氇胪膂镥稆鸬鹭褛簏舻鲈luan脔娈栾鸾銮lue锊lun囵"
			+ "luo倮蠃荦摞猡泺漯珞椤脶镙瘰雒ma犸杩蟆mai劢荬唛霾man墁幔缦熳镘颟螨鳗鞔mang邙漭硭蟒mao袤茆峁泖瑁昴牦耄旄懋瞀蝥蟊髦"
			+ "mei莓嵋猸浼湄楣镅鹛袂魅men扪焖懑钔meng勐甍瞢懵朦礞虻蜢蠓艋艨mi芈冖谧蘼咪嘧猕汨宓弭脒祢敉糸縻麋mian沔渑湎宀腼眄"
			+ "miao喵邈缈杪淼眇鹋mie乜咩蠛篾min苠岷闵泯缗珉愍黾鳘ming冥茗溟暝瞑酩mo谟茉蓦馍嫫嬷殁镆秣瘼耱貊貘麽mou侔哞缪眸蛑鍪"
			+ "mu仫坶苜沐毪钼na捺肭镎衲nai鼐佴艿萘柰nan喃囡楠腩蝻赧nang攮囔馕曩nao孬垴呶猱瑙硇铙蛲ne讷疒nen恁ng嗯"
			+ "ni伲坭猊怩昵旎睨铌鲵nian廿埝辇黏鲇鲶niao茑嬲脲袅nie陧蘖嗫颞臬蹑ning佞咛甯聍niu狃忸妞nong侬哝nou耨"
			+ "nu弩胬孥驽恧钕衄nuo傩搦喏锘o喔噢ou讴怄瓯耦pa葩杷筢pai俳蒎哌pan拚爿泮袢襻蟠蹒pang彷滂逄螃pao匏狍庖脬疱"
			+ "pei辔帔旆锫醅霈pen湓peng堋嘭怦蟛pi丕仳陂陴邳郫圮埤鼙擗噼庀淠媲纰枇甓睥罴铍癖疋蚍蜱貔pian谝骈犏胼翩蹁piao剽嘌嫖缥殍瞟螵"
			+ "pie丿苤氕pin姘嫔榀牝颦ping俜娉枰鲆po叵鄱珀钋钷皤笸pou裒掊pu匍噗溥濮璞攴氆攵镤镨蹼"
			+ "qi亓俟圻芑芪萁萋葺蕲嘁屺岐汔淇骐绮琪琦杞桤槭耆欹祺憩碛颀蛴蜞綦蹊鳍麒qia葜袷髂qian倩佥阡凵芊芡茜掮岍悭慊骞搴褰缱椠肷愆钤虔箝"
			+ "qiang丬戕嫱樯戗炝锖锵镪襁蜣羟跄qiao劁诮谯荞愀憔缲樵硗跷鞒qie郄惬妾挈锲箧qin芩揿吣嗪噙溱檎锓螓衾qing苘圊檠磬蜻罄箐綮謦鲭黥"
			+ "qiong邛茕穹蛩筇跫銎qiu俅巯犰逑遒楸赇虬蚯蝤裘糗鳅鼽qu诎劬蕖蘧岖衢阒璩觑氍朐祛磲鸲癯蛐蠼麴瞿黢quan诠荃犭悛绻辁畎铨蜷筌鬈"
			+ "que阕阙悫qun逡ran苒蚺髯rang禳穰rao荛娆桡ren亻仞荏葚饪轫稔衽rong嵘狨榕肜蝾rou糅蹂鞣ru蓐薷嚅洳溽濡缛铷襦颥"
			+ "ruan朊rui芮蕤枘睿蚋ruo偌箬sa卅仨挲脎飒sai噻san馓毵糁sang搡磉颡sao埽缫臊瘙鳋se啬铯穑sha唼嗄歃铩痧裟霎鲨"
			+ "shan剡讪鄯埏芟彡潸姗嬗骟膻钐疝蟮舢跚鳝shang垧绱殇熵觞shao劭苕潲蛸筲艄she厍佘猞滠歙畲麝shen诜谂莘哂渖椹胂矧蜃"
			+ "sheng嵊眚笙shi谥埘莳蓍弑饣轼贳炻礻铈螫舐筮酾豕鲥鲺shou扌狩绶艏shu倏塾菽摅沭澍姝纾毹腧殳秫shua唰shuai蟀shuan闩涮"
			+ "shuang孀shui氵shuo蒴搠妁槊铄si厮兕厶咝汜泗澌姒驷纟缌祀锶鸶耜蛳笥song凇菘崧嵩忪悚淞竦sou叟薮嗖嗾馊溲飕瞍锼螋"
			+ "su夙谡蔌嗉愫涑簌觫稣suan狻sui谇荽濉邃燧眭睢sun荪狲飧榫隼suo唢嗦嗍娑桫睃羧ta闼溻遢榻铊趿鳎tai邰薹肽炱钛跆鲐"
			+ "tan郯昙忐钽锬覃tang傥帑溏瑭樘铴镗耥螗螳羰醣tao鼗啕洮韬焘饕te忒忑慝铽teng滕ti倜荑悌逖绨缇鹈裼醍tian掭忝阗殄畋"
			+ "tiao佻祧窕蜩笤粜龆鲦髫tie萜餮ting莛葶婷梃町铤蜓霆tong佟僮仝茼嗵恸潼砼tou亠骰tu堍荼菟钍酴tuan抟彖疃tui煺"
			+ "tun氽饨暾豚tuo乇佗坨庹沲沱柝柁橐砣箨酡跎鼍wa佤娲腽wai崴wan剜芄菀纨绾琬脘畹蜿wang罔尢惘辋魍"
			+ "wei偎诿隈隗圩葳薇囗帏帷嵬猥猬闱沩洧涠逶娓玮韪軎炜煨痿艉鲔wen刎阌汶玟璺雯weng蓊蕹wo倭莴幄渥肟硪龌"
			+ "wu兀仵阢邬圬芴唔庑怃忤浯寤迕妩婺骛杌牾焐鹉鹜痦蜈鋈鼯xi僖兮隰郗菥葸蓰奚唏徙饩阋浠淅屣嬉玺樨曦觋欷熹禊禧皙穸蜥螅蟋舄舾羲粞翕醯鼷"
			+ "xia呷狎遐瑕柙硖罅黠xian冼苋莶藓岘猃暹娴氙燹祆鹇痫蚬筅籼酰跣跹霰xiang芗葙饷庠骧缃蟓鲞飨xiao哓崤潇逍骁绡枭枵筱箫魈"
			+ "xie偕亵勰燮薤撷獬廨渫瀣邂绁缬榭榍躞xin囟馨忄昕歆鑫xing陉荇荥擤饧悻硎xiong芎xiu咻岫馐庥溴鸺貅髹xu诩勖蓿洫溆顼栩煦盱胥糈醑"
			+ "xuan儇谖萱揎泫渲漩璇楦暄炫煊碹铉镟痃xue谑噱泶踅鳕xun巽埙荀荨蕈薰峋徇獯恂洵浔曛醺鲟ya伢垭揠岈迓娅琊桠氩砑睚痖"
			+ "yan厣赝俨偃兖讠谳郾鄢芫菸崦恹闫阏湮滟妍嫣琰檐晏胭腌焱罨筵酽魇餍鼹yang徉怏泱炀烊恙蛘鞅yao夭爻吆崾徭幺珧杳轺曜肴鹞窈繇鳐"
			+ "ye靥谒邺揶晔烨铘yi刈劓佚佾诒圯埸懿苡薏弈奕挹弋呓咦咿噫峄嶷猗饴怿怡悒漪迤驿缢殪轶贻旖熠眙钇镒镱痍瘗癔翊衤蜴舣羿翳酏黟"
			+ "yin胤鄞廴垠堙茚吲喑狺夤洇氤铟瘾窨蚓霪龈ying嬴郢茔莺萦蓥撄嘤膺滢潆瀛瑛璎楹媵鹦瘿颍罂yo唷yong俑壅墉喁慵邕镛甬鳙饔"
			+ "you卣攸侑莠莜莸呦囿宥柚猷牖铕疣蚰蚴蝣鱿黝鼬yu禺毓伛俣谀谕萸蓣揄圄圉嵛狳饫馀庾阈鬻妪妤纡瑜昱觎腴欤於煜燠肀聿钰鹆鹬瘐瘀窬窳蜮蝓竽臾舁雩龉"
			+ "yuan垸塬掾沅媛瑗橼爰眢鸢螈箢鼋yue龠瀹樾刖钺yun郓芸狁恽愠纭韫殒昀氲熨筠za拶咂zai崽甾zan瓒昝簪糌趱錾zang奘驵臧zao唣"
			+ "ze仄赜啧帻迮昃笮箦舴zen谮zeng缯甑罾锃zha揸吒咤哳楂砟痄蚱齄zhai砦瘵zhan谵搌旃zhang仉鄣幛嶂獐嫜璋蟑zhao诏啁棹钊笊"
			+ "zhe谪摺柘辄磔鹧褶蜇赭zhen圳蓁浈缜桢榛轸赈胗朕祯畛稹鸩箴zheng诤峥钲铮筝"
			+ "zhi卮陟郅埴芷摭帙徵夂忮彘咫骘栉枳栀桎轵轾贽胝膣祉祗黹雉鸷痣蛭絷酯跖踬踯豸觯zhong冢锺螽舯踵zhou荮妯纣绉胄碡籀酎"
			+ "zhu丶伫侏邾苎茱洙渚潴杼槠橥炷铢疰瘃竺箸舳翥躅麈zhuan啭馔颛zhui惴骓缒隹zhun肫窀zhuo倬诼擢浞涿濯禚斫镯"
			+ "zi谘嵫姊孳缁梓辎赀恣眦锱秭耔笫粢趑觜訾龇鲻髭zong偬腙粽zou诹陬鄹驺楱鲰zu俎菹镞zuan攥缵躜zui蕞zun撙樽鳟"
			+ "zuo阼唑嘬怍胙祚酢"
			;

	/**
	 * Index-aligned with LEVEL1_STARTS; convert reads it with the binary-search result.
	 */
	private final String[] level1Syllables = LEVEL1_SYLLABLES.trim().split(" ");
	/**
	 * A character listed twice in LEVEL2 keeps the syllable of its last listing, since put
	 * overwrites.
	 */
	private final Map<Character, String> level2 = new HashMap<Character, String>();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
		// LEVEL2 is "syllable, its characters, next syllable, ..."
		StringBuilder syllable = new StringBuilder();
		// Null while letters are being collected; set to the finished spelling at the first
		// character after them, so one StringBuilder serves every syllable.
		String current = null;
		for (int i = 0; i < LEVEL2.length(); i++) {
			char c = LEVEL2.charAt(i);
			if (c >= 'a' && c <= 'z') {
				// A letter arriving after characters starts a new syllable: in "ai捱嗳an", the 'a'
				// of "an" finds current set to "ai" and empties the builder.
				if (current != null) {
					syllable.setLength(0);
					current = null;
				}
				syllable.append(c);
			} else {
				// Only the first character after a run of letters fixes the syllable. Tracing
				// "ai捱嗳", 'a' and 'i' build "ai", 捱 sets current to "ai", and both 捱 and 嗳 map to
				// "ai".
				if (current == null) {
					current = syllable.toString();
				}
				level2.put(c, current);
			}
		}
	}

	/** Pinyin of one character, or the character itself when it is not a Chinese one. */
	private String convert(char c) {
		// Codes below 0x80 are ASCII and are returned without a GBK lookup.
		if (c < 0x80) {
			return String.valueOf(c);
		}
		// Checked before the level-1 search, so a character listed in LEVEL2 takes that syllable
		// even when its GBK code lies in the searched range.
		String syllable = level2.get(c);
		if (syllable != null) {
			return syllable;
		}
		// Zero means no two-byte GBK form; zero is below LEVEL1_STARTS[0], so such characters skip
		// the search and come back unchanged.
		int code = gb2312Code(c);
		// Only codes from the first start up to 0xD7F9 are searched, and only those whose second
		// byte is at least 0xA1, because GBK also has two-byte codes with lower second bytes that
		// GB2312 lacks.
		if (code >= LEVEL1_STARTS[0] && code <= 0xD7F9 && (code & 0xFF) >= 0xA1) {
			// binarySearch returns an exact start's index or -(insertion point)-1, so -index-2 is
			// the last start below the code. A code between LEVEL1_STARTS[3] and LEVEL1_STARTS[4]
			// gives -5, and 5-2 picks level1Syllables[3]. The lower-bound check keeps this from
			// reaching -1.
			int index = Arrays.binarySearch(LEVEL1_STARTS, code);
			return level1Syllables[index >= 0 ? index : -index - 2];
		}
		// Everything outside both tables ends here and is kept as it is.
		return String.valueOf(c);
	}

	/** Pinyin of the whole text, the syllables run together. */
	public String getSelling(String chs) {
		// Each char is converted on its own and appended: "吖b2" gives "ab2" through LEVEL2, an
		// empty string gives "", and null fails at chs.length().
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			buffer.append(convert(chs.charAt(i)));
		}
		return buffer.toString();
	}

	/**
	 * The two bytes are masked with 0xFF because Java bytes are signed, then the first becomes the
	 * high byte: bytes 0xC1 and 0xA2 give 0xC1A2. Any other length yields 0.
	 */
	private static int gb2312Code(char c) {
		try {
			byte[] bytes = String.valueOf(c).getBytes("GBK");
			return bytes.length == 2 ? (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF) : 0;
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
	}
}
