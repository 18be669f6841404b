/*
 * Maps two-letter country codes to dialing codes and to English and Korean country names, and
 * turns local phone numbers into international form. All the data sits in one static table of
 * four-column rows. Every lookup scans that table from the start and stops at the first matching
 * row, so where a value appears in several rows, the earliest row wins. Lookups return an empty
 * string, or -1 for the index search, when the input is null or nothing matches. Row positions
 * returned by getContryIndex are the positions read by the index-based getters, which are bounded
 * by getSize.
 */
package com.raldero.guardwatcherguardian.util;

/**
 * Holds only static lookups, and the shown methods only read the table. Dialing codes repeat
 * across rows: "1" is used for CA and US, "44" for GG, IM, JE, GS and GB, and "0" for HM, PN and
 * UM. So a search by dialing code cannot single out one country.
 */
public class CountryCodeHeadNumberUtil
{
	// Each row: ISO code, dialing code, English name, Korean name
	private static final String[][] CODE_NUMBER =
	{
		{ "AF", "93", "Afghanistan", "아프가니스탄" },
		{ "AX", "358", "Aland islands", "올란드제도" },
		{ "AL", "355", "Albania", "알바니아" },
		{ "DZ", "213", "Algeria", "알제리아" },
		{ "AS", "1684", "American Samoa", "미국령 사모아" },
		{ "AD", "376", "Andorra", "안도라" },
		{ "AO", "244", "Angola", "앙골라" },
		{ "AI", "1264", "Anguilla", "앵길라" },
		{ "AQ", "672", "Antarctica", "남극대륙" },
		{ "AG", "1268", "Antigua and Barbuda", "엔티가바부다" },
		{ "AR", "54", "Argentina", "아르헨티나" },
		{ "AM", "374", "Armenia", "아르메니아" },
		{ "AW", "297", "Aruba", "아루바" },
		{ "AU", "61", "Australia", "호주" },
		{ "AT", "43", "Austria", "오스트리아" },
		{ "AZ", "994", "Azerbaijan", "아제르바이잔" },
		{ "BS", "1242", "Bahamas", "바하마제도" },
		{ "BH", "973", "Bahrain", "바레인" },
		{ "BD", "880", "Bangladesh", "방글라데시" },
		{ "BB", "1246", "Barbados", "바베이도스" },
		{ "BY", "375", "Belarus", "벨라루스" },
		{ "BE", "32", "Belgium", "벨기에" },
		{ "BZ", "501", "Belize", "벨리즈" },
		{ "BJ", "229", "Benin", "베냉" },
		{ "BM", "1441", "Bermuda", "버뮤다" },
		{ "BT", "975", "Bhutan", "부탄" },
		{ "BO", "591", "Bolivia", "볼리비아" },
		{ "BA", "387", "Bosnia and Herzegovina", "보즈니아 헤르체코비나" },
		{ "BW", "267", "Botswana", "보츠와나" },
		{ "BV", "47", "Bouvet islands", "부베 섬 (노르웨이령)" },
		{ "BR", "55", "Brazil", "브라질" },
		{ "IO", "246", "British Indian Ocean Territory", "인디언특별보호구" },
		{ "BN", "673", "Brunei Darussalam", "브루나이" },
		{ "BG", "359", "Bulgaria", "불가리아" },
		{ "BF", "226", "Burkina Faso", "부르키나파소" },
		{ "BI", "257", "Burundi", "부룬디" },
		{ "KH", "855", "Cambodia", "캄보디아" },
		{ "CM", "237", "Cameroon", "카메룬" },
		{ "CA", "1", "Canada", "캐나다" },
		{ "CV", "238", "Cape Verde", "카보베르데" },
		{ "KY", "1345", "Cayman Islands", "케이만제도" },
		{ "CF", "236", "Central African Republic", "중앙아프리카공화국" },
		{ "TD", "235", "Chad", "차드" },
		{ "CL", "56", "Chile", "칠레" },
		{ "CN", "86", "China", "중국" },
		{ "CX", "61", "Chrismas island", "크리스마스섬" },
		{ "CC", "61", "Cocos(Keeling) Islands", "코코스제도" },
		{ "CO", "57", "Colombia", "콜롬비아" },
		{ "KM", "269", "Comoros", "코모로" },
		{ "CG", "242", "Congo", "콩고" },
		{ "CD", "243", "Congo, the Democratic Republic of The", "콩고민주공화국" },
		{ "CK", "682", "Cook Islands", "쿡크제도" },
		{ "CR", "506", "Costa Rica", "코스타리카" },
		{ "CI", "225", "Cote d'Ivoire", "코르디부아르" },
		{ "HR", "385", "Croatia", "크로아티아" },
		{ "CU", "53", "Cuba", "쿠바" },
		{ "CY", "357", "Cyprus", "사이프러스" },
		{ "CZ", "420", "Czech Republic", "체코" },
		{ "DK", "45", "Denmark", "덴마크" },
		{ "DJ", "253", "Djibouti", "지부티" },
		{ "DM", "1767", "Dominica", "도미니카" },
		{ "DO", "1809", "Dominica Republic", "도미니카 공화국" },
		{ "EC", "593", "Ecuador", "에콰도르" },
		{ "EG", "20", "Egypt", "이집트" },
		{ "SV", "503", "El Salvador", "엘살바도르" },
		{ "GQ", "240", "Equatorial Guinea", "적도 기니" },
		{ "ER", "291", "Eritrea", "에리트레아" },
		{ "EE", "372", "Estonia", "에스토니아" },
		{ "ET", "251", "Ethiopia", "에티오피아" },
		{ "FK", "500", "Falkland Islands (Malvinas)", "포클랜드제도" },
		{ "FO", "298", "Faroe Islands", "페로제도" },
		{ "FJ", "679", "Fiji", "피지" },
		{ "FI", "358", "Finland", "핀란드" },
		{ "FR", "33", "France", "프랑스" },
		{ "GF", "594", "French Guiana", "프랑스령 기아나" },
		{ "PF", "689", "Frenchphynesia", "폴리네시아 (프랑스령)" },
		{ "TF", "672", "French Southern Territories", "남극지역 (프랑스령)" },
		{ "GA", "241", "Gabon", "가봉" },
		{ "GM", "220", "Gambia", "감비아" },
		{ "GE", "995", "Georgia", "그루지아" },
		{ "DE", "49", "Germany", "독일" },
		{ "GH", "233", "Ghana", "가나" },
		{ "GI", "350", "Gibraltar", "지브롤터" },
		{ "GR", "30", "Greece", "그리스" },
		{ "GL", "299", "Greenland", "그린란드" },
		{ "GD", "1473", "Grenada", "그레나다" },
		{ "GP", "590", "Guadeloupe", "과들루프섬" },
		{ "GU", "1671", "Guam", "괌" },
		{ "GT", "502", "Guatemala", "과테말라" },
		{ "GG", "44", "Guernsey", "건지 (영국령)" },
		{ "GN", "224", "Guinea", "기니" },
		{ "GW", "245", "Guinea-Bissau", "기니비사우" },
		{ "GY", "592", "Guyana", "가이아나" },
		{ "HT", "509", "Haiti", "아이티" },
		{ "HM", "0", "Heard Island and Mcdonald Island", "허드 맥도널드제도 (호주령)" },
		{ "VA", "379", "Holy See(Vatican City State)", "바티간시국" },
		{ "HN", "504", "Honduras", "온두라스" },
		{ "HK", "852", "Hong Kong", "홍콩" },
		{ "HU", "36", "Hungary", "헝가리" },
		{ "IS", "354", "Iceland", "아이슬랜드" },
		{ "IN", "91", "India", "인도" },
		{ "ID", "62", "Indonesia", "인도네시아" },
		{ "IR", "98", "Iran  Islamic Republic of", "이란" },
		{ "IQ", "964", "Iraq", "이라크" },
		{ "IE", "353", "Ireland", "아일랜드" },
		{ "IM", "44", "Isle of Man", "맨섬" },
		{ "IL", "972", "Israel", "이스라엘" },
		{ "IT", "39", "Italy", "이탈리아" },
		{ "JM", "1876", "Jamaica", "자메이카" },
		{ "JP", "81", "Japan", "일본" },
		{ "JE", "44", "Jersey", "저지" },
		{ "JO", "962", "Jordan", "요르단" },
		{ "KZ", "7", "Kazakhstan", "카자흐스탄" },
		{ "KE", "254", "Kenya", "케냐" },
		{ "KI", "686", "Kiribati", "키리바티" },
		{ "KP", "850", "Korea, Democratic People's Republic of", "북한" },
		{ "KR", "82", "Korea, Republic of", "대한민국" },
		{ "KW", "965", "Kuwait", "쿠웨이트" },
		{ "KG", "996", "Kyrgyzstan", "키리지스탄" },
		{ "LA", "856", "Lao People's Democratic Republic", "라오스" },
		{ "LV", "371", "Latvia", "라트비아" },
		{ "LB", "961", "Lebanon", "레바논" },
		{ "LS", "266", "Lesotho", "레소토" },
		{ "LR", "231", "Liberia", "라이베리아" },
		{ "LY", "218", "Libyan Arab Jamahiriya", "리비아사회주의인민아랍국" },
		{ "LI", "423", "Liechtenstein", "리히텐슈타인" },
		{ "LT", "370", "Lithuania", "리투아니아" },
		{ "LU", "352", "Luxembourg", "룩셈부르크" },
		{ "MO", "853", "Macao", "마카오" },
		{ "MK", "389", "Macedonia, The Former Yugoslav Republic of", "마케도니아" },
		{ "MG", "261", "Madagascar", "마다가스카르" },
		{ "MW", "265", "Malawi", "말라위" },
		{ "MY", "60", "Malaysia", "말레이시아" },
		{ "MV", "960", "Maldives", "몰디브" },
		{ "ML", "223", "Mali", "말리" },
		{ "MT", "356", "Malta", "몰타" },
		{ "MH", "692", "Marshall Islands", "마샬제도" },
		{ "MQ", "596", "Martinique", "말티니크" },
		{ "MR", "222", "Mauritania", "모리타니아" },
		{ "MU", "230", "Mauritius", "모리셔스" },
		{ "YT", "262", "Mayotte", "마요트" },
		{ "MX", "52", "Mexico", "멕시코" },
		{ "FM", "691", "Micronesia, Federated States of", "미크로네시아 연방수도" },
		{ "MD", "373", "Moldova, Republic of", "몰도바" },
		{ "MC", "377", "Monaco", "모나코" },
		{ "MN", "976", "Mongolia", "몽골" },
		{ "ME", "382", "Montenegro", "몬테네그로" },
		{ "MS", "1664", "Montserrat", "몬트세라트섬" },
		{ "MA", "212", "Morocco", "모로코" },
		{ "MZ", "258", "Mozambique", "모잠비크" },
		{ "MM", "95", "Myanmar", "미얀마" },
		{ "NA", "264", "Namibia", "나미비아" },
		{ "NR", "674", "Nauru", "나우루" },
		{ "NP", "977", "Nepal", "네팔" },
		{ "NL", "31", "Netherlands", "네덜란드" },
		{ "AN", "599", "Netherlands Antilles", "네덜란드령 안틸레스" },
		{ "NC", "687", "New Caledonia", "뉴칼레도니아" },
		{ "NZ", "64", "New Zealand", "뉴질랜드" },
		{ "NI", "505", "Nicaragua", "니카라과" },
		{ "NE", "227", "Niger", "니제르" },
		{ "NG", "234", "Nigeria", "나이지리아" },
		{ "NU", "683", "Niue", "니우에" },
		{ "NF", "672", "Norfolk Island", "노르폭섬" },
		{ "MP", "1670", "Northern Mariana Islands", "북마리아나제도" },
		{ "NO", "47", "Norway", "노르웨이" },
		{ "OM", "968", "Oman", "오만" },
		{ "PK", "92", "Pakistan", "파키스탄" },
		{ "PW", "680", "Palau", "팔라우" },
		{ "PS", "970", "Palestinian territories", "팔레스타인" },
		{ "PA", "507", "Panama", "파나마" },
		{ "PG", "675", "Papua New Guinea", "파푸아 뉴기니" },
		{ "PY", "595", "Paraguay", "파라과이" },
		{ "PE", "51", "Peru", "페루" },
		{ "PH", "63", "Philippines", "필리핀" },
		{ "PN", "0", "Pitcairn", "핏케언섬" },
		{ "PL", "48", "Poland", "폴란드" },
		{ "PT", "351", "Portugal", "포르투갈" },
		{ "PR", "1787", "Puerto Rico", "푸에르토리코" },
		{ "QA", "974", "Qatar", "카타르" },
		{ "RE", "262", "Reunion", "레위니옹제도 (프랑즈령)" },
		{ "RO", "40", "Romania", "루마니아" },
		{ "RU", "7", "Russian Federation", "러시아" },
		{ "RW", "250", "Rwanda", "르완다" },
		{ "BL", "590", "Saint Barthelemy", "세인트 바셀레미 (프랑스령)" },
		{ "SH", "290", "Saint Helena", "세인트헬레나" },
		{ "KN", "1869", "Saint Kitts and Nevis", "세인트키츠네비스" },
		{ "LC", "1758", "Saint Lucia", "세인트 루시아" },
		{ "MF", "590", "Saint Martin", "세인트 마틴" },
		{ "PM", "508", "Saint Pierre and Miquelon", "생피에르미클롱" },
		{ "VC", "1784", "Saint Vincent and the Grenadines", "빈센트" },
		{ "WS", "685", "Samoa", "서사모아" },
		{ "SM", "378", "San Marino", "산마리노" },
		{ "ST", "239", "Sao Tome and Principe", "상투메프린시페" },
		{ "SA", "966", "Saudi Arabia", "사우디 아라비아" },
		{ "SN", "221", "Senegal", "세네갈" },
		{ "RS", "381", "Serbia", "세르비아" },
		{ "SC", "248", "Seychelles", " 세이셸" },
		{ "SL", "232", "Sierra Leone", "씨에라리온" },
		{ "SG", "65", "Singapore", "싱가폴" },
		{ "SK", "421", "Slovakia", " 슬로바키아" },
		{ "SI", "386", "Slovenia", "슬로베니아" },
		{ "SB", "677", "Solomon Islands", "솔로몬 제도" },
		{ "SO", "252", "Somalia", "소말리아" },
		{ "ZA", "27", "South Africa", "남아프리카" },
		{ "GS", "44", "South Georgia and the Sourch Sandwich Islands", "사우스조지아 사우스센드위치제도 (영국령)" },
		{ "ES", "34", "Spain", "스페인" },
		{ "LK", "94", "Sri Lanka", "스리랑카" },
		{ "SD", "249", "Sudan", "수단" },
		{ "SR", "597", "Suriname", "수리남" },
		{ "SJ", "47", "Svalbard and Jan Mayen", "스발바르 얀 마옌" },
		{ "SZ", "268", "Swaziland", "스와질렌드" },
		{ "SE", "46", "Sweden", "스웨덴" },
		{ "CH", "41", "Switzerland", "스위스" },
		{ "SY", "963", "Syrian Arab Republic", "시리아" },
		{ "TW", "886", "Taiwan, Province of China", "대만" },
		{ "TJ", "992", "Tajikistan", "타지키스탄" },
		{ "TZ", "255", "Tanzania, United Republic of", "탄자니아 공화국" },
		{ "TH", "66", "Thailand", "태국" },
		{ "TL", "670", "Timor-Leste", "동티모르" },
		{ "TG", "228", "Togo", "토고" },
		{ "TK", "690", "Tokelau", "토켈라우" },
		{ "TO", "676", "Tonga", "통가" },
		{ "TT", "1868", "Trinidad and Tobago", "트리니다드 토바고" },
		{ "TN", "216", "Tunisia", "튀니지" },
		{ "TR", "90", "Turkey", "터키" },
		{ "TM", "993", "Turkmenistan", "투르크메니스탄" },
		{ "TC", "1649", "Turks and Caicos Islands", "턱스케이코스제도" },
		{ "TV", "688", "Tuvalu", "투발루" },
		{ "UG", "256", "Uganda", "우간다" },
		{ "UA", "380", "Ukraine", "우크라이나" },
		{ "AE", "971", "United Arab Emirates", "아랍에미리트" },
		{ "GB", "44", "United Kingdom", "영국" },
		{ "US", "1", "United States", "미국" },
		{ "UM", "0", "United States Minor Outlying Islands", "미국령 군소제도" },
		{ "UY", "598", "Uruguay", "우루과이" },
		{ "UZ", "998", "Uzbekistan", "우즈베키스탄" },
		{ "VU", "678", "Vanuatu", "바누아투" },
		{ "VE", "58", "Venezuela", "베네수엘라" },
		{ "VN", "84", "Vietnam", "베트남" },
		{ "VG", "1284", "Virgin Islands, British", "버진 아일랜드 (영국령)" },
		{ "VI", "1340", "Virgin Islands, U.S", "버진 아일랜드 (미국령)" },
		{ "WF", "681", "Wallis and Futuna", "왈리스 푸투나" },
		{ "EH", "212", "Western Sahara", "서사하라 (모로코령)" },
		{ "YE", "967", "Yemen", "예멘" },
		{ "ZM", "260", "Zambia", "잠비아" },
		{ "ZW", "263", "Zimbabwe", "잠바브웨" } };

	/**
	 * Row count, which is the exclusive upper bound for indexes passed to the two index-based
	 * getters and one more than the largest value getContryIndex can return.
	 */
	public static int getSize()
	{
		return CODE_NUMBER.length;
	}

	/**
	 * Returns the dialing code column for an ISO code, compared without regard to letter case, so
	 * "kr" and "KR" both give "82". Null or an unknown code gives an empty string, and the codes
	 * HM, PN and UM give "0".
	 */
	public static String getContryPhoneNumber(String isoString)
	{
		String result = "";

		if (isoString != null)
		{
			for (int i = 0; i < CODE_NUMBER.length; i++)
			{
				// Table codes are all upper case, so upper-casing the input is what lets
				// lower-case input match here.
				if (isoString.toUpperCase().equals(CODE_NUMBER[i][0]))
				{
					result = CODE_NUMBER[i][1];
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the fourth column for an exact, case-sensitive ISO match: "KR" gives the Korean name
	 * but "kr" gives an empty string. The phone and English lookups differ here because they
	 * upper-case the input.
	 */
	public static String getKoreanContryName(String isoString)
	{
		String result = "";

		if (isoString != null)
		{
			for (int i = 0; i < CODE_NUMBER.length; i++)
			{
				// The length check skips any row with fewer than four entries instead of reading
				// past its end; every row in the table has four, so no row is skipped.
				if (CODE_NUMBER[i][0].equals(isoString) && CODE_NUMBER[i].length > 3)
				{
					result = CODE_NUMBER[i][3];
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the English name column. The second comparison, against the upper-cased input, lets
	 * any letter case match, so "de" gives "Germany"; null or unknown input gives an empty string.
	 */
	public static String getEnglishContryName(String isoString)
	{
		String result = "";

		if (isoString != null)
		{
			for (int i = 0; i < CODE_NUMBER.length; i++)
			{
				if (CODE_NUMBER[i][0].equals(isoString) || CODE_NUMBER[i][0].equals(isoString.toUpperCase()))
				{
					result = CODE_NUMBER[i][2];
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Finds the row position of an ISO code with the same case handling as getEnglishContryName,
	 * returning -1 for null or unknown input. A non-negative result can be passed to the
	 * index-based getters; for example "AF" gives 0, the first row.
	 */
	public static int getContryIndex(String isoString)
	{
		int result = -1;

		if (isoString != null)
		{
			for (int i = 0; i < CODE_NUMBER.length; i++)
			{
				if (CODE_NUMBER[i][0].equals(isoString) || CODE_NUMBER[i][0].equals(isoString.toUpperCase()))
				{
					result = i;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Reverse lookup from dialing code to ISO code by exact string match, so the input must be
	 * digits only, with no leading "+". Because several rows share a code, the first one in array
	 * order is returned: "1" gives "CA" rather than "US", "61" gives "AU", "7" gives "KZ" and "44"
	 * gives "GG".
	 */
	public static String getContryISO(String countryCode)
	{
		String result = "";
		if (countryCode != null)
		{
			for (int i = 0; i < CODE_NUMBER.length; i++)
			{
				if (CODE_NUMBER[i][1].equals(countryCode))
				{
					result = CODE_NUMBER[i][0];
					break;
				}
			}
		}
		return result;
	}

	// Replaces the leading digit of a local number with "+" and the country's dialing code
	public static String insertCountryNumber(String phoneNumber, String isoCode)
	{
		String result = "";

		// If either argument is null, the method returns an empty string.
		if (phoneNumber != null && isoCode != null)
		{
			// An empty phoneNumber makes substring(0, 1) throw StringIndexOutOfBoundsException,
			// because there is no first character to test.
			if (!phoneNumber.substring(0, 1).equals("+"))
			{
				// The first character is dropped whatever it is, not only when it is 0. For
				// example, "01012345678" with "kr" becomes "+" + "82" + "1012345678" =
				// "+821012345678". An unknown isoCode adds an empty dialing code, giving just
				// "+1012345678".
				result = "+" + getContryPhoneNumber(isoCode) + phoneNumber.substring(1);
			}
			else
			{
				// A number that already starts with "+" is taken as international and returned
				// unchanged; isoCode is not looked up in that case.
				result = phoneNumber;
			}
		}

		return result;
	}
	
	/**
	 * Reads the English name by row position. Any index below zero, or equal to or greater than
	 * getSize(), gives an empty string instead of an exception.
	 */
	public static String getEnglishCountryNameForIndex(int index)
	{
		String result = "";
		
		if(index>=0&&index<CODE_NUMBER.length)
		{
			result = CODE_NUMBER[index][2];
		}
		
		return result;
	}
	
	/**
	 * Returns the dialing code column for a row position, such as "93" for index 0, even though
	 * the method name says English. Out-of-range indexes give an empty string.
	 */
	public static String getEnglishCountryPhoneNumberForIndex(int index)
	{
		String result = "";
		
		if(index>=0&&index<CODE_NUMBER.length)
		{
			result = CODE_NUMBER[index][1];
		}
		
		return result;
	}
}
