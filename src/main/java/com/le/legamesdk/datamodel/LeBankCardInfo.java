package com.le.legamesdk.datamodel;

/**
 * Plain bank-card holder. Unlike the other models here it is not Serializable, so it cannot travel
 * as a Serializable intent extra. Setters take camelCase parameters, while fields and getters keep
 * the underscored names.
 */
public class LeBankCardInfo {
	/**
	 * 银行编码
	 */
	private String bank_code;

	/**
	 * 银行卡号
	 */
	private String card_no;

	/**
	 * 卡类型名称
	 */
	private String card_ty_name;

	/**
	 * 卡类型
	 */
	private int card_typ;

	/**
	 * 银行卡logo URL
	 */
	private String logo_url;

	/**
	 * @return the bank_code
	 */

	public String getBank_code() {
		return bank_code;
	}

	/**
	 * @return the card_no
	 */

	public String getCard_no() {
		return card_no;
	}

	/**
	 * @return the card_ty_name
	 */

	public String getCard_ty_name() {
		return card_ty_name;
	}

	/**
	 * @return the card_typ
	 */

	public int getCard_typ() {
		return card_typ;
	}

	/**
	 * @return the logo_url
	 */

	public String getLogo_url() {
		return logo_url;
	}

	/**
	 * @param bankCode
	 *            银行编码
	 */

	public void setBank_code(String bankCode) {
		bank_code = bankCode;
	}

	/**
	 * @param cardNo
	 *            银行卡号
	 */

	public void setCard_no(String cardNo) {
		card_no = cardNo;
	}

	/**
	 * @param cardTyName
	 *            卡类型名称
	 */

	public void setCard_ty_name(String cardTyName) {
		card_ty_name = cardTyName;
	}

	/**
	 * @param cardTyp
	 *            卡类型
	 */

	public void setCard_typ(int cardTyp) {
		card_typ = cardTyp;
	}

	/**
	 * @param logoUrl
	 *            银行卡logo URL
	 */

	public void setLogo_url(String logoUrl) {
		logo_url = logoUrl;
	}
}
