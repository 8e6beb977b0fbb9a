/*
 * Builds the text, icons and HTML fragments that show certificates and signatures to the user.
 * Every message key and resource path comes from the shared strings table by index, mostly
 * resolved through MessageManager. The KeyCertInfo entry points either read their fields directly
 * or convert to CertificateInfo and delegate to the CertificateInfo overloads, so both types share
 * one layout. Type-dependent methods branch four ways: QUALIFIED, NONQUALIFIED,
 * NONQUALIFIED_OSOBISTY, and a final branch that catches every other value, LOCKED included. The
 * static initializer must fill strings before the title fields are resolved, and every method
 * reads that table.
 */
package pl.com.galmelix.digitalsignature.util;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.gui.images.ImageLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class CertificateDisplay {

	private CertificateDisplay() {
	}

	/**
	 * The path is a prefix entry, the size as decimal text and a suffix entry, so a size of 32
	 * puts the characters "32" between the two table entries.
	 */
	public static Icon getIcon(int iconSize) {
		return ResourceManager.loadIcon(strings[15] + iconSize + strings[53]);
	}

	public static String getHeaderText() {
		return MessageManager.getMessage(strings[18]);
	}

	/**
	 * Any type not matched by the first three branches, including LOCKED, falls to the last
	 * branch. QUALIFIED is the only branch that takes its suffix from strings[8] instead of
	 * strings[53].
	 */
	public static Icon getTypeIcon(SupportedCertificateType certificateType, int size) {
		if (certificateType == SupportedCertificateType.QUALIFIED) {
			return new ImageIcon(ImageLoader.getImage(strings[10] + size + strings[8]));
		} else if (certificateType == SupportedCertificateType.NONQUALIFIED) {
			return new ImageIcon(ImageLoader.getImage(strings[4] + size + strings[53]));
		} else if (certificateType == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
			return new ImageIcon(ImageLoader.getImage(strings[41] + size + strings[53]));
		} else {
			return new ImageIcon(ImageLoader.getImage(strings[39] + size + strings[53]));
		}
	}

	/**
	 * Follows the same four-way branch as the sized overload but loads a fixed table entry per
	 * type, with no size in the path.
	 */
	public static Icon getTypeIcon(SupportedCertificateType certificateType) {
		if (certificateType == SupportedCertificateType.QUALIFIED) {
			return new ImageIcon(ImageLoader.getImage(strings[17]));
		} else if (certificateType == SupportedCertificateType.NONQUALIFIED) {
			return new ImageIcon(ImageLoader.getImage(strings[19]));
		} else if (certificateType == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
			return new ImageIcon(ImageLoader.getImage(strings[7]));
		} else {
			return new ImageIcon(ImageLoader.getImage(strings[46]));
		}
	}

	/**
	 * Returns titles resolved once in the static initializer, so this never calls MessageManager
	 * again after class loading.
	 */
	public static String getTypeTitle(SupportedCertificateType certificateType) {
		if (certificateType == SupportedCertificateType.QUALIFIED) {
			return qualifiedTitle;
		} else if (certificateType == SupportedCertificateType.NONQUALIFIED) {
			return nonQualifiedTitle;
		} else if (certificateType == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
			return personalTitle;
		} else {
			return otherTitle;
		}
	}

	/**
	 * Appends nothing when either label or value is empty, so callers can pass optional data
	 * without checking it first. Otherwise the label and value are wrapped between table entries,
	 * and skipTag picks strings[54] or a single space as the separator between them.
	 */
	private static void appendField(StringBuffer sb, String label, String value, boolean skipTag) {
		if (StringUtil.isEmpty(label) || StringUtil.isEmpty(value)) {
			return;
		}

		sb.append(strings[13])
				.append(label)
				.append(strings[35]);

		if (skipTag) {
			sb.append(strings[54]);
		} else {
			sb.append(" ");
		}
		sb.append(value)
				.append(strings[45]);
	}

	/**
	 * Each branch passes certOrigin plus a space plus a type message as the label, so the first
	 * row depends only on certSubjectBasic being non-empty. The issuer row is skipped for a null
	 * issuer here and for an empty one inside appendField.
	 */
	public static String buildSubjectText(String certSubjectBasic, String certIssuer,
																				SupportedCertificateType certType, String certOrigin) {
		StringBuffer htmlText = new StringBuffer();
		htmlText.append(strings[34]);
		if (certType == SupportedCertificateType.QUALIFIED) {
			appendField(htmlText, certOrigin + " " + MessageManager.getMessage(strings[49]), certSubjectBasic,
					true);
		} else if (certType == SupportedCertificateType.NONQUALIFIED) {
			appendField(htmlText, certOrigin + " " + MessageManager.getMessage(strings[38]), certSubjectBasic,
					true);
		} else if (certType == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
			appendField(htmlText, certOrigin + " " + MessageManager.getMessage(strings[42]), certSubjectBasic,
					true);
		} else {
			appendField(htmlText, certOrigin + " " + MessageManager.getMessage(strings[21]), certSubjectBasic,
					true);
		}
		if (certIssuer != null) {
			appendField(htmlText, MessageManager.getMessage(strings[24]), certIssuer, true);
		}
		htmlText.append(strings[16]);
		return htmlText.toString();
	}

	/**
	 * For LOCKED entries the slot name replaces the subject, and passing null as the issuer drops
	 * the issuer row.
	 */
	public static String getSubjectSummary(KeyCertInfo key) {
		if (key.getCertificateType() != SupportedCertificateType.LOCKED) {
			return buildSubjectText(key.getBasicSubject(), key.getBasicIssuer(), key.getCertificateType(),
					key.getCertOrigin());
		} else {
			return buildSubjectText(key.getSlotName(), null, key.getCertificateType(), key.getCertOrigin());
		}
	}

	/**
	 * Locking is tested with isLocked() here, while the HTML methods test the type for LOCKED. A
	 * locked key yields CertificateInfo.createLocked() and none of the key's fields are copied.
	 */
	public static CertificateInfo toCertificateInfo(KeyCertInfo cert) {
		if (cert == null) {
			return null;
		}

		CertificateInfo result = null;

		if (!cert.isLocked()) {
			result = new CertificateInfo(cert.getBasicSubject(), cert.getExtendedSubject(),
					cert.getBasicIssuer(), cert.getExtendedIssuer(), cert.getSerial(),
					cert.getCertificateType(), cert.getCert(), cert.getValidityNotBefore(),
					cert.getValidityNotAfter(), cert.getCertOrigin());
		} else {
			result = CertificateInfo.createLocked();
		}

		return result;
	}

	/**
	 * Asserts a non-empty extended subject before any HTML is built, so a missing subject fails
	 * the call instead of producing a partial fragment. The issuer and serial sections are each
	 * added only when their text is non-empty.
	 */
	private static String buildDetailsHtml(String extendedSubject, String extendedIssuer, String serial,
																				 SupportedCertificateType type) {
		ParameterValidator.assertNotEmpty(strings[44], extendedSubject);
		String text = "";
		HTMLBuilder htmlBuilder = new HTMLBuilder();
		if (type == SupportedCertificateType.QUALIFIED) {
			text = MessageManager.getMessage(strings[31]);
		} else if (type == SupportedCertificateType.NONQUALIFIED) {
			text = MessageManager.getMessage(strings[9]);
		} else if (type == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
			text = MessageManager.getMessage(strings[12]);
		} else {
			text = MessageManager.getMessage(strings[33]);
		}
		htmlBuilder.addText(text, HtmlAttributeConstants.textAttributes);
		htmlBuilder.addBR();
		htmlBuilder.addText(extendedSubject);
		if (!StringUtil.isEmpty(extendedIssuer)) {
			htmlBuilder.addBR(2);
			htmlBuilder.addText(MessageManager.getMessage(strings[2]), HtmlAttributeConstants.textAttributes);
			htmlBuilder.addBR();
			// The issuer of a LOCKED entry gets its own text attributes built from strings[0];
			// every other type uses plain text.
			if (type != SupportedCertificateType.LOCKED) {
				htmlBuilder.addText(extendedIssuer);
			} else {
				htmlBuilder.addText(extendedIssuer, new HTMLTextAttributes(strings[0]));
			}
		}
		if (!StringUtil.isEmpty(serial)) {
			htmlBuilder.addBR(2);
			htmlBuilder.addText(MessageManager.getMessage(strings[5]), HtmlAttributeConstants.textAttributes);
			htmlBuilder.addNBSP(3);
			htmlBuilder.addText(serial);
			// The serial is shown first as given and then, after a table prefix, in hex. When
			// toHex cannot parse it, only the prefix is appended.
			htmlBuilder.addText(strings[1] + toHex(serial) + "");
		}
		return htmlBuilder.toHTMLString();
	}

	/**
	 * Both getDetailsHtml overloads pass the same four fields, so each type renders identically.
	 */
	public static String getDetailsHtml(KeyCertInfo cert) {
		return buildDetailsHtml(cert.getExtendedSubject(), cert.getExtendedIssuer(), cert.getSerial(),
				cert.getCertificateType());
	}

	public static String getDetailsHtml(CertificateInfo cert) {
		return buildDetailsHtml(cert.getExtendedSubject(), cert.getExtendedIssuer(), cert.getSerial(),
				cert.getCertificateType());
	}

	/**
	 * Unlike getCertificateHtml, this adds no table and always includes issuer, serial and both
	 * dates. A null origin leaves the title without a prefix.
	 */
	public static String getInfoHtml(CertificateInfo cert) {
		ParameterValidator.assertNotNull(strings[20], cert);
		HTMLBuilder htmlBuilder = new HTMLBuilder();
		String prefix = "";
		if (cert.getCertOrigin() != null) {
			prefix = cert.getCertOrigin() + " ";
		}
		String titleText = "";
		if (cert.getCertificateType() == SupportedCertificateType.QUALIFIED) {
			titleText = prefix + MessageManager.getMessage(strings[49]);
		} else if (cert.getCertificateType() == SupportedCertificateType.NONQUALIFIED) {
			titleText = prefix + MessageManager.getMessage(strings[38]);
		} else if (cert.getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
			titleText = prefix + MessageManager.getMessage(strings[42]);
		} else {
			titleText = prefix + MessageManager.getMessage(strings[26]);
		}
		htmlBuilder.addText(titleText, HtmlAttributeConstants.textAttributes);
		htmlBuilder.addBR();
		htmlBuilder.addText(cert.getExtendedSubject());
		htmlBuilder.addBR(2);
		htmlBuilder.addText(MessageManager.getMessage(strings[24]), HtmlAttributeConstants.textAttributes);
		htmlBuilder.addBR();
		htmlBuilder.addText(cert.getExtendedIssuer());
		htmlBuilder.addBR(2);
		htmlBuilder.addText(MessageManager.getMessage(strings[43]), HtmlAttributeConstants.textAttributes);
		htmlBuilder.addNBSP(3);
		htmlBuilder.addText(cert.getSerial());
		htmlBuilder.addText(strings[3] + toHex(cert.getSerial()) + "");
		htmlBuilder.addBR(2);
		htmlBuilder.addText(MessageManager.getMessage(strings[6]) + "", HtmlAttributeConstants.textAttributes);
		htmlBuilder.addNBSP(3);
		// LOCKED entries show fixed table texts in place of the two validity dates, and both date
		// rows use the pattern in strings[25].
		if (cert.getCertificateType() != SupportedCertificateType.LOCKED) {
			htmlBuilder.addText(DateTimeHelper.toString(cert.getValidityNotBefore(), strings[25]));
		} else {
			htmlBuilder.addText(strings[36]);
		}
		htmlBuilder.addBR();
		htmlBuilder.addText(MessageManager.getMessage(strings[23]) + "", HtmlAttributeConstants.textAttributes);
		htmlBuilder.addNBSP(3);
		if (cert.getCertificateType() != SupportedCertificateType.LOCKED) {
			htmlBuilder.addText(DateTimeHelper.toString(cert.getValidityNotAfter(), strings[25]));
		} else {
			htmlBuilder.addText(strings[48]);
		}
		return htmlBuilder.toHTMLString();
	}

	/**
	 * Parses the text as a decimal BigInteger and hex-encodes its two's-complement bytes. For
	 * "255", toByteArray returns the two bytes 0x00 0xFF, because a leading zero byte keeps the
	 * value positive. Null, non-numeric or otherwise unparsable input throws inside the try and
	 * yields "".
	 */
	private static String toHex(String str) {
		try {
			BigInteger bigInteger = new BigInteger(str);
			byte[] bytes = bigInteger.toByteArray();
			return ByteArrayUtil.toHexString(bytes);
		} catch (Exception ignore) {
			return "";
		}
	}

	/**
	 * Includes issuer, serial and dates.
	 */
	public static String getCertificateHtml(KeyCertInfo cert, int tableWidth) {
		return getCertificateHtml(cert, tableWidth, true, true, true);
	}

	/**
	 * A null key converts to a null CertificateInfo, so this overload then returns null as well.
	 */
	public static String getCertificateHtml(KeyCertInfo cert, int tableWidth, boolean includeIssuer,
																					boolean includeSerial, boolean includeDates) {
		return getCertificateHtml(toCertificateInfo(cert), tableWidth, includeIssuer, includeSerial,
				includeDates);
	}

	/**
	 * Wraps everything in a one-row, one-cell table whose width attribute is tableWidth as decimal
	 * text. Returns null instead of throwing when cert is null.
	 */
	public static String getCertificateHtml(CertificateInfo cert, int tableWidth, boolean includeIssuer,
																					boolean includeSerial, boolean includeDates) {

		if (cert != null) {
			HTMLBuilder htmlBuilder = new HTMLBuilder();

			htmlBuilder.openTABLE(new HTMLTableAttributes(Integer.toString(tableWidth), null));
			htmlBuilder.openTR();
			htmlBuilder.openTD();

			String prefix = "";
			if (cert.getCertOrigin() != null) {
				prefix = cert.getCertOrigin() + " ";
			}
			String titleText = "";
			if (cert.getCertificateType() == SupportedCertificateType.QUALIFIED) {
				titleText = prefix + MessageManager.getMessage(strings[49]);
			} else if (cert.getCertificateType() == SupportedCertificateType.NONQUALIFIED) {
				titleText = prefix + MessageManager.getMessage(strings[38]);
			} else if (cert.getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY) {
				titleText = prefix + MessageManager.getMessage(strings[42]);
			} else {
				titleText = prefix + MessageManager.getMessage(strings[26]);
			}
			htmlBuilder.addText(titleText, HtmlAttributeConstants.textAttributes);
			htmlBuilder.addBR();
			htmlBuilder.addText(cert.getExtendedSubject());
			if (includeIssuer) {
				htmlBuilder.addBR(2);
				htmlBuilder.addText(MessageManager.getMessage(strings[24]), HtmlAttributeConstants.textAttributes);
				htmlBuilder.addBR();
				htmlBuilder.addText(cert.getExtendedIssuer());
			}
			if (includeSerial) {
				htmlBuilder.addBR(2);
				htmlBuilder.addText(MessageManager.getMessage(strings[43]), HtmlAttributeConstants.textAttributes);
				htmlBuilder.addNBSP(3);
				htmlBuilder.addText(cert.getSerial());
				htmlBuilder.addText(strings[3] + toHex(cert.getSerial()) + "");
			}
			// Dates are left out for LOCKED entries even when includeDates is true, because their
			// validity fields are not shown.
			if (includeDates && cert.getCertificateType() != SupportedCertificateType.LOCKED) {
				htmlBuilder.addBR(2);
				htmlBuilder.addText(MessageManager.getMessage(strings[22]) + "", HtmlAttributeConstants.textAttributes);
				htmlBuilder.addNBSP(3);
				htmlBuilder.addText(DateTimeHelper.toString(cert.getValidityNotBefore(), strings[25]));
				htmlBuilder.addBR();
				htmlBuilder.addText(MessageManager.getMessage(strings[50]) + "", HtmlAttributeConstants.textAttributes);
				htmlBuilder.addNBSP(3);
				htmlBuilder.addText(DateTimeHelper.toString(cert.getValidityNotAfter(), strings[25]));
			}

			htmlBuilder.closeTD();
			htmlBuilder.closeTR();
			htmlBuilder.closeTABLE();

			return htmlBuilder.toHTMLString();
		} else {
			return null;
		}
	}

	/**
	 * Same defaults as the KeyCertInfo overload, with every section included.
	 */
	public static String getCertificateHtml(CertificateInfo cert, int tableWidth) {
		return getCertificateHtml(cert, tableWidth, true, true, true);
	}

	/**
	 * Throws through ParameterValidator on a null signature. Unlike the certificate tables, the
	 * width is set on the cell rather than on the table.
	 */
	public static String getSignatureHtml(SignatureWrapper signature, int tableWidth) {
		ParameterValidator.assertNotNull(strings[14], signature);
		HTMLBuilder htmlBuilder = new HTMLBuilder();

		htmlBuilder.openTABLE();
		htmlBuilder.openTR();
		htmlBuilder.openTD(new HTMLSizeAttributes(tableWidth));
		htmlBuilder.addText(MessageManager.getMessage(strings[37]) + "", HtmlAttributeConstants.textAttributes);

		htmlBuilder.addNBSP(3);
		// A counter signature gets the type name, a table separator and a message appended. A
		// plain signature shows only the type name.
		if (signature.isCounterSignature()) {
			htmlBuilder.addText(
					signature.getSignatureType().toString() + strings[47] + MessageManager.getMessage(strings[30])
							+ "");
		} else {
			htmlBuilder.addText(signature.getSignatureType().toString());
		}
		htmlBuilder.addBR();
		htmlBuilder.addText(MessageManager.getMessage(strings[28]) + "", HtmlAttributeConstants.textAttributes);
		htmlBuilder.addNBSP(3);
		htmlBuilder.addText(signature.getCertificateSubject());
		htmlBuilder.addBR();
		htmlBuilder.addText(MessageManager.getMessage(strings[32]) + "", HtmlAttributeConstants.textAttributes);
		htmlBuilder.addNBSP(3);
		// Without a timestamp, a fixed table text is shown instead of a time. With one, the time
		// is formatted with the pattern in strings[40].
		if (signature.getSignatureTimeStamp() != null) {
			htmlBuilder.addText(DateTimeHelper.toString(signature.getSignatureTimeStamp().getTimeStampTime(),
					strings[40]));
		} else {
			htmlBuilder.addText(strings[52]);
		}
		htmlBuilder.closeTD();
		htmlBuilder.closeTR();
		htmlBuilder.closeTABLE();

		return htmlBuilder.toHTMLString();
	}

	/**
	 * Stores the caller's array reference as it is, shared by every user of this class. The static
	 * initializer resets it to null when the class loads, and only this setter and getGuard touch
	 * it here.
	 */
	public static void setGuard(int[] guard) {
		CertificateDisplay.guard = guard;
	}

	public static int[] getGuard() {
		return guard;
	}

	/**
	 * These four titles are resolved from the table at class loading and then returned by
	 * getTypeTitle.
	 */
	private static final String personalTitle;
	private static final String qualifiedTitle;
	private static final String otherTitle;
	private static final String nonQualifiedTitle;

	private static int[] guard;
	/**
	 * Holds 55 entries that every method addresses by index. Slots the initializer does not fill
	 * are set to "".
	 */
	private static final String[] strings;

	// Decodes the string table from two length-prefixed blocks.
	static
	{
		// The capacity is fixed at 55. More parts than that would make decoded[count++] throw and
		// fail class initialization.
		String[] decoded = new String[55];
		int count = 0;
		setGuard(null);
		String data = "";
		int dataLength = "".length();
		// The first block starts with parts of length 3 and key 5. Position starts at -1 because
		// each pass increments it before reading, which also steps over the length character after
		// each part.
		int partLength = 3;
		int position = -1;
		int key = 5;
		boolean secondBlock = false;
		while (dataLength > 0)
		{
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask cycles through seven values by character index, so index 7 reuses index
				// 0's mask. Each character is XORed with key ^ mask; for index 0 in the first
				// block that is 5 ^ 55 = 50.
				switch (index % 7)
				{
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 89;
					break;
				case 2:
					mask = 31;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 34;
					break;
				case 5:
					mask = 97;
					break;
				default:
					mask = 60;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning lets equal decoded strings share one instance.
			decoded[count++] = new String(chars).intern();
			position += partLength;
			// After a part, the character at the new position gives the next part's length, and
			// the loop continues within the same block.
			if (position < dataLength)
			{
				partLength = data.charAt(position);
				continue;
			}
			// Once the second block is exhausted the loop ends. After the first block, it switches
			// to the second with key 6 and an initial part length of 4.
			if (secondBlock)
				break;
			data = "";
			dataLength = "".length();
			partLength = 4;
			position = -1;
			key = 6;
			secondBlock = true;
		}
		// Fills every unfilled slot with "", so no entry in the table is ever null.
		java.util.Arrays.fill(decoded, count, decoded.length, "");
		strings = decoded;
		// The titles are resolved only after strings is assigned, because their message keys come
		// from the table.
		nonQualifiedTitle = MessageManager.getMessage(strings[27]);
		personalTitle = MessageManager.getMessage(strings[11]);
		qualifiedTitle = MessageManager.getMessage(strings[51]);
		otherTitle = MessageManager.getMessage(strings[29]);
	}
}
