package com.example.sortlistview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharacterParserTest {

	@Test
	public void spellsDrugNamesInPinyin_commonAndRareCharactersAndOtherText() {
		CharacterParser parser = CharacterParser.getInstance();
		// GB2312 level 1 (ordered by pinyin)
		assertEquals("erjiashuanggua", parser.getSelling("二甲双胍"));
		assertEquals("akabotang", parser.getSelling("阿卡波糖"));
		assertEquals("zuoxuanduoba", parser.getSelling("左旋多巴"));
		// level 2 first characters (吡, 噻), and text that is not Chinese
		assertEquals("bigelietong", parser.getSelling("吡格列酮"));
		assertEquals("saizuowanertong", parser.getSelling("噻唑烷二酮"));
		assertEquals("weishengsuC", parser.getSelling("维生素C"));
		assertEquals("α", parser.getSelling("α-糖苷酶").substring(0, 1));
	}
}
