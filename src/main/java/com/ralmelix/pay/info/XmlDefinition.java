package com.ralmelix.pay.info;

public class XmlDefinition {

	/**
	 * The request handed to the payment plugin: the same first n fields as
	 * CreateOriginal.CreateOriginal_Sign(n), each as an element, then the sign.
	 */
	public static String ReturnXml(String sign, int n) {
		String[][] fields = Ralmelix_Pay_Info.fields();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><upomp application=\"LanchPay.Req\">");
		for (int i = 0; i < n; i++) {
			xml.append('<').append(fields[i][0]).append('>').append(fields[i][1]).append("</").append(fields[i][0]).append('>');
		}
		xml.append("<sign>").append(sign).append("</sign></upomp>");
		return xml.toString();
	}
}
