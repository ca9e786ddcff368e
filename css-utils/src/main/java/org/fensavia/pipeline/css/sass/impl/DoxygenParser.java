/*
 * Turns a token stream for one documentation comment into a DoxygenComment. The accepted shape is:
 * leading EOLs, then an optional VAR header giving a variable type and name, then an optional
 * BRIEF line, then one or more body lines or fenced code blocks, then an optional XML type
 * command, then EOF. Call init(source) before parsing so the Comment is attached to the result.
 * While body lines and fenced blocks are read, their smallest column is recorded in a scope object
 * on doxygen_comment_stack. That column is then stripped from every body line after the first. The
 * type command is re-indented on its own, parsed with StAX and copied through Saxon into a DOM
 * tree, and its single child element becomes the type definition.
 */
package org.fensavia.pipeline.css.sass.impl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import net.sf.saxon.dom.DocumentOverNodeInfo;
import net.sf.saxon.event.NamespaceReducer;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.StreamWriterToReceiver;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmDestination;
import net.sf.saxon.trans.XPathException;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.fensavia.common.stax.XMLStreamWriterHelper;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each rule method catches its own RecognitionException, reports it, recovers and returns whatever
 * it had built, often null. Exceptions thrown from the XML handling in typedef are not
 * RecognitionExceptions, so they propagate to the caller.
 */
public class DoxygenParser extends Parser {
	/**
	 * Indexed by token type, so tokenNames[4] is "ANY" and tokenNames[13] is "XML_COMMAND_OPEN".
	 * The order must match the constants below.
	 */
	public static final String[] tokenNames = new String[] {
		"<invalid>", "<EOR>", "<DOWN>", "<UP>", "ANY", "AT_COMMAND", "BRIEF", "CODE_FENCE", "DOLLAR", "EOL", "S", "VAR", "XML_COMMAND_CLOSE", "XML_COMMAND_OPEN"
	};
	public static final int EOF=-1;
	/**
	 * Lookahead tests depend on the numeric order of these types. For example, ANY..CODE_FENCE is
	 * 4..7 and VAR..XML_COMMAND_OPEN is 11..13, so a test over those two ranges accepts every type
	 * except DOLLAR (8), EOL (9) and S (10).
	 */
	public static final int ANY=4;
	public static final int AT_COMMAND=5;
	public static final int BRIEF=6;
	public static final int CODE_FENCE=7;
	public static final int DOLLAR=8;
	public static final int EOL=9;
	public static final int S=10;
	public static final int VAR=11;
	public static final int XML_COMMAND_CLOSE=12;
	public static final int XML_COMMAND_OPEN=13;
	
	/**
	 * Set by init and passed unchanged into the DoxygenComment. It stays null if init was never
	 * called.
	 */
	private Comment source;
	
	/**
	 * This parser has no delegate parsers, so it reports an empty array.
	 */
	public Parser[] getDelegates() {
		return new Parser[] {};
	}
	
	/**
	 * Starts with a fresh RecognizerSharedState, which holds the error-recovery flag and the
	 * follow-set stack used by pushFollow.
	 */
	public DoxygenParser(TokenStream input) {
		this(input, new RecognizerSharedState());
	}
	public DoxygenParser(TokenStream input, RecognizerSharedState state) {
		super(input, state);
	}
	
	public String[] getTokenNames() { return DoxygenParser.tokenNames; }
	public String getGrammarFileName() { return "org/fensavia/pipeline/css/sass/impl/Doxygen.g"; }
	
	/**
	 * Returns this so setup and parsing can be chained, for example new
	 * DoxygenParser(tokens).init(c).doxygen_comment().
	 */
	public DoxygenParser init(Comment source) {
		this.source = source;
		return this;
	}
	
	/**
	 * The receiver must be opened before writeElement pushes the reader's events into it, and
	 * closed afterwards, before the tree is read back. NamespaceReducer removes namespace
	 * declarations that repeat ones already in scope. The finished Saxon tree is wrapped as a DOM
	 * Document, and its document element is returned.
	 */
	private static org.w3c.dom.Element readElement(XMLStreamReader xml) throws SaxonApiException, XPathException, XMLStreamException {
		XdmDestination dest = new XdmDestination();
		Receiver receiver = new NamespaceReducer(dest.getReceiver(new Processor(false).getUnderlyingConfiguration()));
		receiver.open();
		XMLStreamWriterHelper.writeElement(new StreamWriterToReceiver(receiver), xml);
		receiver.close();
		return ((Document)DocumentOverNodeInfo.wrap(dest.getXdmNode().getUnderlyingNode())).getDocumentElement();
	}
	
	/**
	 * Copies the NodeList into a List so it can be walked with a for-each loop. Later changes to
	 * the live NodeList do not affect the copy.
	 */
	private static Iterable<org.w3c.dom.Node> iterateNodeList(NodeList nodeList) {
		List<org.w3c.dom.Node> list = new ArrayList<org.w3c.dom.Node>();
		for (int i = 0; i < nodeList.getLength(); i++) {
			list.add(nodeList.item(i));
		}
		return list;
	}
	/**
	 * Entry rule. pushFollow records what may follow doxygen_comment so that recovery can
	 * resynchronise, and _fsp-- pops that entry again. The DoxygenComment returned by
	 * doxygen_comment is not kept here.
	 */
	public final void start() throws RecognitionException {
		try {
			{
			pushFollow(FOLLOW_doxygen_comment_in_start44);
			doxygen_comment();
			state._fsp--;
			
			}
		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		finally {
		}
		return ;
	}
	/**
	 * Holds state for one doxygen_comment call. bodyIndent is the smallest column seen on any body
	 * or fenced-block line, and -1 means no such line has been read yet.
	 */
	protected static class doxygen_comment_scope {
		int bodyIndent;
	}
	/**
	 * A stack so that fenced_code_block, which runs inside doxygen_comment, updates the indent of
	 * the current call through peek(). Calling fenced_code_block with the stack empty throws
	 * EmptyStackException.
	 */
	protected Stack<doxygen_comment_scope> doxygen_comment_stack = new Stack<doxygen_comment_scope>();
	/**
	 * Builds the DoxygenComment in grammar order. Every body token is re-padded with spaces to its
	 * original column, and the common indent is removed once EOF has been matched.
	 */
	public final DoxygenComment doxygen_comment() throws RecognitionException {
		doxygen_comment_stack.push(new doxygen_comment_scope());
		DoxygenComment comment =  null;
		Token token=null;
		String typeText =null;
		String nameText =null;
		String briefText =null;
		String text =null;
		org.w3c.dom.Element d =null;
		String varName = null;
		String varType = null;
		String brief = null;
		StringBuilder body = new StringBuilder();
		// -1 acts as a sentinel: the first body token seen always replaces it with that token's
		// column.
		doxygen_comment_stack.peek().bodyIndent = -1;
		org.w3c.dom.Element typeDef = null;
		try {
			{
			// At least one EOL must open the comment. If the first token is anything else, an
			// EarlyExitException is thrown and the method returns null.
			int cnt1=0;
			loop1:
			while (true) {
				int alt1=2;
				int LA1_0 = input.LA(1);
				if ( (LA1_0==EOL) ) {
					alt1=1;
				}

				switch (alt1) {
				case 1 :
					{
					{
					match(input,EOL,FOLLOW_EOL_in_doxygen_comment76); 
					}
					}
					break;
				default :
					if ( cnt1 >= 1 ) break loop1;
					EarlyExitException eee = new EarlyExitException(1, input);
					throw eee;
				}
				cnt1++;
			}

			{
			// The optional header has the shape VAR S [var_type S] DOLLAR var_name [S] EOL+. It is
			// only taken when the next token is VAR.
			int alt5=2;
			int LA5_0 = input.LA(1);
			if ( (LA5_0==VAR) ) {
				alt5=1;
			}
			switch (alt5) {
				case 1 :
					{
					{
					match(input,VAR,FOLLOW_VAR_in_doxygen_comment86); 
					{
					match(input,S,FOLLOW_S_in_doxygen_comment88); 
					int alt2=2;
					int LA2_0 = input.LA(1);
					// The type is treated as present whenever the token after the space is not
					// DOLLAR, EOL or S. A header that goes straight from S to DOLLAR leaves
					// varType null.
					if ( ((LA2_0 >= ANY && LA2_0 <= CODE_FENCE)||(LA2_0 >= VAR && LA2_0 <= XML_COMMAND_OPEN)) ) {
						alt2=1;
					}
					switch (alt2) {
						case 1 :
							{
							{
							pushFollow(FOLLOW_var_type_in_doxygen_comment93);
							typeText=var_type();
							state._fsp--;
							
							 varType = typeText; 
							}
							match(input,S,FOLLOW_S_in_doxygen_comment97); 
							}
							break;
					}

					// The name has to be introduced by a DOLLAR token. Only the text after it, as
					// read by var_name, is stored as varName.
					match(input,DOLLAR,FOLLOW_DOLLAR_in_doxygen_comment101); 
					pushFollow(FOLLOW_var_name_in_doxygen_comment105);
					nameText=var_name();
					state._fsp--;
					
					 varName = nameText; 
					int alt3=2;
					int LA3_0 = input.LA(1);
					// One trailing space after the name is allowed before the header's line break.
					if ( (LA3_0==S) ) {
						alt3=1;
					}
					switch (alt3) {
						case 1 :
							{
							match(input,S,FOLLOW_S_in_doxygen_comment109); 
							}
							break;
					}

					}
					// The header must end with at least one EOL.
					int cnt4=0;
					loop4:
					while (true) {
						int alt4=2;
						int LA4_0 = input.LA(1);
						if ( (LA4_0==EOL) ) {
							alt4=1;
						}

						switch (alt4) {
						case 1 :
							{
							{
							match(input,EOL,FOLLOW_EOL_in_doxygen_comment112); 
							}
							}
							break;
						default :
							if ( cnt4 >= 1 ) break loop4;
							EarlyExitException eee = new EarlyExitException(4, input);
							throw eee;
						}
						cnt4++;
					}

					}
					}
					break;
			}

			}
			int alt7=2;
			int LA7_0 = input.LA(1);
			// The optional brief has the shape BRIEF S rest_of_line EOL+. brief keeps the text
			// exactly as rest_of_line returns it, without trimming.
			if ( (LA7_0==BRIEF) ) {
				alt7=1;
			}
			switch (alt7) {
				case 1 :
					{
					{
					match(input,BRIEF,FOLLOW_BRIEF_in_doxygen_comment124); 
					{
					match(input,S,FOLLOW_S_in_doxygen_comment126); 
					pushFollow(FOLLOW_rest_of_line_in_doxygen_comment130);
					briefText=rest_of_line();
					state._fsp--;
					
					 brief = briefText; 
					}
					int cnt6=0;
					loop6:
					while (true) {
						int alt6=2;
						int LA6_0 = input.LA(1);
						if ( (LA6_0==EOL) ) {
							alt6=1;
						}

						switch (alt6) {
						case 1 :
							{
							{
							match(input,EOL,FOLLOW_EOL_in_doxygen_comment134); 
							}
							}
							break;
						default :
							if ( cnt6 >= 1 ) break loop6;
							EarlyExitException eee = new EarlyExitException(6, input);
							throw eee;
						}
						cnt6++;
					}

					}
					}
					break;
			}

			// The body needs at least one item. Each item is either a line whose first token is
			// ANY or DOLLAR, or a fenced code block. Any other first token ends the body.
			int cnt9=0;
			loop9:
			while (true) {
				int alt9=3;
				int LA9_0 = input.LA(1);
				if ( (LA9_0==ANY||LA9_0==DOLLAR) ) {
					alt9=1;
				}
				else if ( (LA9_0==CODE_FENCE) ) {
					alt9=2;
				}

				switch (alt9) {
				case 1 :
					{
					{
					// The token is captured before it is consumed, because its column and text are
					// needed after the match.
					token=input.LT(1);
					if ( input.LA(1)==ANY||input.LA(1)==DOLLAR ) {
						input.consume();
						state.errorRecovery=false;
					}
					else {
						MismatchedSetException mse = new MismatchedSetException(null,input);
						throw mse;
					}
					// Keeps the smallest column seen. Lines starting at columns 3, 1 and 5 leave
					// bodyIndent at 1.
					int col = token.getCharPositionInLine();
					if (doxygen_comment_stack.peek().bodyIndent < 0 || col < doxygen_comment_stack.peek().bodyIndent)
					{
					  doxygen_comment_stack.peek().bodyIndent = col;
					}
					// Rebuilds the token's original position with spaces so that the common-indent
					// strip below has real indentation to remove.
					for (int k = 0; k < col; k++)
					{
						body.append(" ");
					}
					body.append(token.getText());
					pushFollow(FOLLOW_rest_of_line_in_doxygen_comment192);
					text=rest_of_line();
					state._fsp--;
					
					body.append(text);
					// Each EOL becomes a newline, so blank lines inside the body are kept.
					int cnt8=0;
					loop8:
					while (true) {
						int alt8=2;
						int LA8_0 = input.LA(1);
						if ( (LA8_0==EOL) ) {
							alt8=1;
						}

						switch (alt8) {
						case 1 :
							{
							{
							match(input,EOL,FOLLOW_EOL_in_doxygen_comment207); 
							body.append("\n");
							}
							}
							break;
						default :
							if ( cnt8 >= 1 ) break loop8;
							EarlyExitException eee = new EarlyExitException(8, input);
							throw eee;
						}
						cnt8++;
					}

					}
					}
					break;
				case 2 :
					{
					// The fenced block's text already carries its own padding and newlines, and it
					// has already updated bodyIndent through the shared scope.
					pushFollow(FOLLOW_fenced_code_block_in_doxygen_comment233);
					text=fenced_code_block();
					state._fsp--;
					
					body.append(text);
					}
					break;
				default :
					if ( cnt9 >= 1 ) break loop9;
					EarlyExitException eee = new EarlyExitException(9, input);
					throw eee;
				}
				cnt9++;
			}

			// An optional type command may follow the body, starting with XML_COMMAND_OPEN.
			int alt10=2;
			int LA10_0 = input.LA(1);
			if ( (LA10_0==XML_COMMAND_OPEN) ) {
				alt10=1;
			}
			switch (alt10) {
				case 1 :
					{
					{
					pushFollow(FOLLOW_typedef_in_doxygen_comment255);
					d=typedef();
					state._fsp--;
					
					typeDef = d;
					}
					}
					break;
			}

			// Nothing may follow the last item. Any leftover token causes a mismatch that is
			// reported and recovered, and comment stays null.
			match(input,EOF,FOLLOW_EOF_in_doxygen_comment268); 
			// trim the first line and strip the common indentation from the following lines
			java.util.Scanner bodyScanner = new java.util.Scanner(body.toString());
			// The body has at least one item, and each item sets bodyIndent, so it is never -1 at
			// this point. For example, with bodyIndent 3, "   foo\n   bar\n     baz\n" becomes
			// "foo\nbar\n  baz".
			body = new StringBuilder();
			if (bodyScanner.hasNextLine())
			{
					body.append(bodyScanner.nextLine().trim());
			}
			while (bodyScanner.hasNextLine())
			{
				String line = bodyScanner.nextLine();
				// A line no longer than the indent, such as an empty line between paragraphs, is
				// kept as it is rather than cut.
				if (line.length() > doxygen_comment_stack.peek().bodyIndent)
				{
					line = line.substring(doxygen_comment_stack.peek().bodyIndent);
				}
				body.append('\n').append(line);
			}
			// The final trim drops leading and trailing blank lines. varName, varType, brief and
			// typeDef are each null when their part was absent.
			comment = new DoxygenComment(varName, varType, brief, body.toString().trim(), typeDef, source);
			}
		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		finally {
			// Popping in finally keeps the stack balanced when a rule fails or an exception
			// propagates from typedef.
			doxygen_comment_stack.pop();
		}
		return comment;
	}
	/**
	 * Concatenates one or more tokens, taking any type except DOLLAR, EOL and S. It stops at the
	 * space before the name, so a type cannot contain spaces. It returns null if recovery happened
	 * before the loop finished.
	 */
	public final String var_type() throws RecognitionException {
		String type =  null;
		Token token=null;
		StringBuilder sb = new StringBuilder();
		try {
			{
			int cnt11=0;
			loop11:
			while (true) {
				int alt11=2;
				int LA11_0 = input.LA(1);
				if ( ((LA11_0 >= ANY && LA11_0 <= CODE_FENCE)||(LA11_0 >= VAR && LA11_0 <= XML_COMMAND_OPEN)) ) {
					alt11=1;
				}

				switch (alt11) {
				case 1 :
					{
					{
					token=input.LT(1);
					if ( (input.LA(1) >= ANY && input.LA(1) <= CODE_FENCE)||(input.LA(1) >= VAR && input.LA(1) <= XML_COMMAND_OPEN) ) {
						input.consume();
						state.errorRecovery=false;
					}
					else {
						MismatchedSetException mse = new MismatchedSetException(null,input);
						throw mse;
					}
					sb.append(token.getText());
					}
					}
					break;
				default :
					if ( cnt11 >= 1 ) break loop11;
					EarlyExitException eee = new EarlyExitException(11, input);
					throw eee;
				}
				cnt11++;
			}

			type = sb.toString();
			}
		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		finally {
		}
		return type;
	}
	/**
	 * Like var_type, except that DOLLAR tokens are also accepted. A name therefore runs, including
	 * any later DOLLAR tokens, until the first S or EOL.
	 */
	public final String var_name() throws RecognitionException {
		String name =  null;
		Token token=null;
		StringBuilder sb = new StringBuilder();
		try {
			{
			int cnt12=0;
			loop12:
			while (true) {
				int alt12=2;
				int LA12_0 = input.LA(1);
				if ( ((LA12_0 >= ANY && LA12_0 <= DOLLAR)||(LA12_0 >= VAR && LA12_0 <= XML_COMMAND_OPEN)) ) {
					alt12=1;
				}

				switch (alt12) {
				case 1 :
					{
					{
					token=input.LT(1);
					if ( (input.LA(1) >= ANY && input.LA(1) <= DOLLAR)||(input.LA(1) >= VAR && input.LA(1) <= XML_COMMAND_OPEN) ) {
						input.consume();
						state.errorRecovery=false;
					}
					else {
						MismatchedSetException mse = new MismatchedSetException(null,input);
						throw mse;
					}
					sb.append(token.getText());
					}
					}
					break;
				default :
					if ( cnt12 >= 1 ) break loop12;
					EarlyExitException eee = new EarlyExitException(12, input);
					throw eee;
				}
				cnt12++;
			}

			name = sb.toString();
			}
		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		finally {
		}
		return name;
	}
	/**
	 * Reads an opening CODE_FENCE line, then zero or more inner lines, then a closing CODE_FENCE,
	 * an optional space and one or more EOLs. Each line is re-padded to its column and fed into
	 * the enclosing comment's bodyIndent.
	 */
	public final String fenced_code_block() throws RecognitionException {
		String block =  null;
		Token token=null;
		String text =null;
		StringBuilder sb = new StringBuilder();
		try {
			{
			token=(Token)match(input,CODE_FENCE,FOLLOW_CODE_FENCE_in_fenced_code_block395); 
			// The fence's column counts toward the shared minimum, so a fence further left than
			// the text lowers the indent that is stripped from the whole body.
			int col = token.getCharPositionInLine();
			if (doxygen_comment_stack.peek().bodyIndent < 0 || col < doxygen_comment_stack.peek().bodyIndent)
			{
			  doxygen_comment_stack.peek().bodyIndent = col;
			}
			for (int k = 0; k < col; k++)
			{
				sb.append(" ");
			}
			sb.append(token.getText());
			pushFollow(FOLLOW_rest_of_line_in_fenced_code_block407);
			text=rest_of_line();
			state._fsp--;
			
			sb.append(text);
			int cnt13=0;
			loop13:
			while (true) {
				int alt13=2;
				int LA13_0 = input.LA(1);
				if ( (LA13_0==EOL) ) {
					alt13=1;
				}

				switch (alt13) {
				case 1 :
					{
					{
					match(input,EOL,FOLLOW_EOL_in_fenced_code_block418); 
					sb.append("\n");
					}
					}
					break;
				default :
					if ( cnt13 >= 1 ) break loop13;
					EarlyExitException eee = new EarlyExitException(13, input);
					throw eee;
				}
				cnt13++;
			}

			// There is no count check here, so an empty block with a fence directly after a fence
			// is allowed.
			loop15:
			while (true) {
				int alt15=2;
				int LA15_0 = input.LA(1);
				// An inner line may not start with CODE_FENCE, EOL or S. Any of those ends the
				// loop, and the closing CODE_FENCE is then required, so an inner line whose first
				// token is S makes the match fail.
				if ( ((LA15_0 >= ANY && LA15_0 <= BRIEF)||LA15_0==DOLLAR||(LA15_0 >= VAR && LA15_0 <= XML_COMMAND_OPEN)) ) {
					alt15=1;
				}

				switch (alt15) {
				case 1 :
					{
					{
					token=input.LT(1);
					if ( (input.LA(1) >= ANY && input.LA(1) <= BRIEF)||input.LA(1)==DOLLAR||(input.LA(1) >= VAR && input.LA(1) <= XML_COMMAND_OPEN) ) {
						input.consume();
						state.errorRecovery=false;
					}
					else {
						MismatchedSetException mse = new MismatchedSetException(null,input);
						throw mse;
					}
					col = token.getCharPositionInLine();
					if (doxygen_comment_stack.peek().bodyIndent < 0 || col < doxygen_comment_stack.peek().bodyIndent)
					{
					  doxygen_comment_stack.peek().bodyIndent = col;
					}
					for (int k = 0; k < col; k++)
					{
						sb.append(" ");
					}
					sb.append(token.getText());
					pushFollow(FOLLOW_rest_of_line_in_fenced_code_block467);
					text=rest_of_line();
					state._fsp--;
					
					sb.append(text);
					int cnt14=0;
					loop14:
					while (true) {
						int alt14=2;
						int LA14_0 = input.LA(1);
						if ( (LA14_0==EOL) ) {
							alt14=1;
						}

						switch (alt14) {
						case 1 :
							{
							{
							match(input,EOL,FOLLOW_EOL_in_fenced_code_block482); 
							sb.append("\n");
							}
							}
							break;
						default :
							if ( cnt14 >= 1 ) break loop14;
							EarlyExitException eee = new EarlyExitException(14, input);
							throw eee;
						}
						cnt14++;
					}

					}
					}
					break;
				default :
					break loop15;
				}
			}

			// Only the closing fence token itself is appended. No rest_of_line is read after it,
			// so any text other than one S on that line causes a mismatch.
			token=(Token)match(input,CODE_FENCE,FOLLOW_CODE_FENCE_in_fenced_code_block505); 
			col = token.getCharPositionInLine();
			if (doxygen_comment_stack.peek().bodyIndent < 0 || col < doxygen_comment_stack.peek().bodyIndent)
			{
			  doxygen_comment_stack.peek().bodyIndent = col;
			}
			for (int k = 0; k < col; k++)
			{
				sb.append(" ");
			}
			sb.append(token.getText());
			int alt16=2;
			int LA16_0 = input.LA(1);
			// An optional trailing space after the closing fence is consumed but not added to the
			// text.
			if ( (LA16_0==S) ) {
				alt16=1;
			}
			switch (alt16) {
				case 1 :
					{
					match(input,S,FOLLOW_S_in_fenced_code_block515); 
					}
					break;
			}

			int cnt17=0;
			loop17:
			while (true) {
				int alt17=2;
				int LA17_0 = input.LA(1);
				if ( (LA17_0==EOL) ) {
					alt17=1;
				}

				switch (alt17) {
				case 1 :
					{
					{
					match(input,EOL,FOLLOW_EOL_in_fenced_code_block525); 
					sb.append("\n");
					}
					}
					break;
				default :
					if ( cnt17 >= 1 ) break loop17;
					EarlyExitException eee = new EarlyExitException(17, input);
					throw eee;
				}
				cnt17++;
			}

			block = sb.toString();
			}
		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		finally {
		}
		return block;
	}
	/**
	 * Collects the lines of the type command, strips their common indent, and parses the result as
	 * XML. The root element must be the type element in the shown namespace and must hold at most
	 * one child element, which is returned.
	 */
	public final org.w3c.dom.Element typedef() throws RecognitionException {
		org.w3c.dom.Element def =  null;
		Token token=null;
		String text =null;
		// indent is local rather than on the shared stack, so the XML's indentation does not
		// affect the comment body's indent, and the body's does not affect it.
		StringBuilder sb = new StringBuilder();int indent = -1;
		try {
			{
			token=(Token)match(input,XML_COMMAND_OPEN,FOLLOW_XML_COMMAND_OPEN_in_typedef564); 
			int col = token.getCharPositionInLine();
			if (indent < 0 || col < indent)
			{
			  indent = col;
			}
			for (int k = 0; k < col; k++)
			{
				sb.append(" ");
			}
			sb.append(token.getText());
			pushFollow(FOLLOW_rest_of_line_in_typedef576);
			text=rest_of_line();
			state._fsp--;
			
			sb.append(text);
			int cnt18=0;
			loop18:
			while (true) {
				int alt18=2;
				int LA18_0 = input.LA(1);
				if ( (LA18_0==EOL) ) {
					alt18=1;
				}

				switch (alt18) {
				case 1 :
					{
					{
					match(input,EOL,FOLLOW_EOL_in_typedef587); 
					sb.append("\n");
					}
					}
					break;
				default :
					if ( cnt18 >= 1 ) break loop18;
					EarlyExitException eee = new EarlyExitException(18, input);
					throw eee;
				}
				cnt18++;
			}

			// Continuation lines can start with any token except EOL or S, so a line beginning
			// with a space ends the command, and doxygen_comment then requires EOF.
			loop20:
			while (true) {
				int alt20=2;
				int LA20_0 = input.LA(1);
				if ( ((LA20_0 >= ANY && LA20_0 <= DOLLAR)||(LA20_0 >= VAR && LA20_0 <= XML_COMMAND_OPEN)) ) {
					alt20=1;
				}

				switch (alt20) {
				case 1 :
					{
					{
					token=input.LT(1);
					if ( (input.LA(1) >= ANY && input.LA(1) <= DOLLAR)||(input.LA(1) >= VAR && input.LA(1) <= XML_COMMAND_OPEN) ) {
						input.consume();
						state.errorRecovery=false;
					}
					else {
						MismatchedSetException mse = new MismatchedSetException(null,input);
						throw mse;
					}
					col = token.getCharPositionInLine();
					if (indent < 0 || col < indent)
					{
					  indent = col;
					}
					for (int k = 0; k < col; k++)
					{
						sb.append(" ");
					}
					sb.append(token.getText());
					pushFollow(FOLLOW_rest_of_line_in_typedef634);
					text=rest_of_line();
					state._fsp--;
					
					sb.append(text);
					int cnt19=0;
					loop19:
					while (true) {
						int alt19=2;
						int LA19_0 = input.LA(1);
						if ( (LA19_0==EOL) ) {
							alt19=1;
						}

						switch (alt19) {
						case 1 :
							{
							{
							match(input,EOL,FOLLOW_EOL_in_typedef649); 
							sb.append("\n");
							}
							}
							break;
						default :
							if ( cnt19 >= 1 ) break loop19;
							EarlyExitException eee = new EarlyExitException(19, input);
							throw eee;
						}
						cnt19++;
					}

					}
					}
					break;
				default :
					break loop20;
				}
			}

			// trim the first line and strip the common indentation from the following lines
			java.util.Scanner scanner = new java.util.Scanner(sb.toString());
			sb = new StringBuilder();
			if (scanner.hasNextLine())
			{
					sb.append(scanner.nextLine().trim());
			}
			while (scanner.hasNextLine())
			{
				String line = scanner.nextLine();
				// The same stripping as for the body. Lines no longer than indent are left as they
				// are, and the first line is only trimmed.
				if (line.length() > indent)
				{
					line = line.substring(indent);
				}
				sb.append('\n').append(line);
			}
			try {
			// DTD support and external entities are switched off for the text taken from the
			// comment.
			XMLInputFactory factory = XMLInputFactory.newFactory();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader xmlStream = factory.createXMLStreamReader(new StringReader(sb.toString()));
			// The first event must be a start element, either directly or straight after
			// START_DOCUMENT. Otherwise an IllegalStateException is thrown, and the catch below
			// does not wrap it.
			switch (xmlStream.next()) {
			case XMLStreamReader.START_ELEMENT:
			  break;
			case XMLStreamReader.START_DOCUMENT:
			  xmlStream.next();
			  if (!xmlStream.isStartElement())
			    throw new IllegalStateException();
			  break;
			default:
			  throw new IllegalStateException();
			}
			// Any other root element name, or the right local name in a different namespace, is
			// rejected with an IllegalArgumentException.
			if (!new QName("http://www.fensavia.org/ns/pipeline/xproc", "type").equals(xmlStream.getName()))
			  throw new IllegalArgumentException("Unexpected XML command found: " + xmlStream.getName());
			// Comments are skipped and whitespace-only text is allowed. At most one element child
			// is accepted, and any other node kind is an error. With no element child, def stays
			// null.
			for (org.w3c.dom.Node n : iterateNodeList(readElement(xmlStream).getChildNodes()))
			  switch (n.getNodeType()) {
			  case Node.COMMENT_NODE:
				continue;
			  case Node.TEXT_NODE:
			  case Node.CDATA_SECTION_NODE:
			    if (((CharacterData)n).getData().trim().length() > 0)
			      throw new IllegalArgumentException("`type' command expects a single child element");
			    continue;
			  case Node.ELEMENT_NODE:
			    if (def == null) {
			      def = (org.w3c.dom.Element)n;
			      continue;
			    } else
			      throw new IllegalArgumentException("`type' command expects a single child element");
			  default:
			    throw new IllegalArgumentException("`type' command expects a single child element");
			  }
			// After the type element has been read, the only event that may follow is
			// END_DOCUMENT.
			if (xmlStream.hasNext() && xmlStream.next() != XMLStreamReader.END_DOCUMENT)
			  throw new IllegalArgumentException("No content allowed after `type' command");
			} catch (XMLStreamException|NoSuchElementException|XPathException|SaxonApiException e) {
			// StAX and Saxon failures are rethrown as IllegalArgumentException with the original
			// as cause. These are not RecognitionExceptions, so no recovery takes place.
			throw new IllegalArgumentException("Invalid type declaration provided", e);
			}
			}
		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		finally {
		}
		// Returns null when the type element has no child element, or when a recognition error was
		// recovered.
		return def;
	}
	/**
	 * Concatenates zero or more tokens of any type except EOL, including spaces, and stops at EOL
	 * or EOF. With nothing left on the line, it returns an empty string rather than null.
	 */
	public final String rest_of_line() throws RecognitionException {
		String text =  null;
		Token token=null;
		StringBuilder sb = new StringBuilder();
		try {
			{
			loop21:
			while (true) {
				int alt21=2;
				int LA21_0 = input.LA(1);
				if ( ((LA21_0 >= ANY && LA21_0 <= DOLLAR)||(LA21_0 >= S && LA21_0 <= XML_COMMAND_OPEN)) ) {
					alt21=1;
				}

				switch (alt21) {
				case 1 :
					{
					{
					token=input.LT(1);
					if ( (input.LA(1) >= ANY && input.LA(1) <= DOLLAR)||(input.LA(1) >= S && input.LA(1) <= XML_COMMAND_OPEN) ) {
						input.consume();
						state.errorRecovery=false;
					}
					else {
						MismatchedSetException mse = new MismatchedSetException(null,input);
						throw mse;
					}
					sb.append(token.getText());
					}
					}
					break;
				default :
					break loop21;
				}
			}

			text = sb.toString();
			}
		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		finally {
		}
		return text;
	}
	/**
	 * Follow sets passed to pushFollow before each sub-rule or match. Recovery uses them to decide
	 * which tokens may legally come next.
	 */
	public static final BitSet FOLLOW_doxygen_comment_in_start44 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_EOL_in_doxygen_comment76 = new BitSet(new long[]{0x0000000000000BD0L});
	public static final BitSet FOLLOW_VAR_in_doxygen_comment86 = new BitSet(new long[]{0x0000000000000400L});
	public static final BitSet FOLLOW_S_in_doxygen_comment88 = new BitSet(new long[]{0x00000000000039F0L});
	public static final BitSet FOLLOW_var_type_in_doxygen_comment93 = new BitSet(new long[]{0x0000000000000400L});
	public static final BitSet FOLLOW_S_in_doxygen_comment97 = new BitSet(new long[]{0x0000000000000100L});
	public static final BitSet FOLLOW_DOLLAR_in_doxygen_comment101 = new BitSet(new long[]{0x00000000000039F0L});
	public static final BitSet FOLLOW_var_name_in_doxygen_comment105 = new BitSet(new long[]{0x0000000000000600L});
	public static final BitSet FOLLOW_S_in_doxygen_comment109 = new BitSet(new long[]{0x0000000000000200L});
	public static final BitSet FOLLOW_EOL_in_doxygen_comment112 = new BitSet(new long[]{0x00000000000003D0L});
	public static final BitSet FOLLOW_BRIEF_in_doxygen_comment124 = new BitSet(new long[]{0x0000000000000400L});
	public static final BitSet FOLLOW_S_in_doxygen_comment126 = new BitSet(new long[]{0x0000000000003FF0L});
	public static final BitSet FOLLOW_rest_of_line_in_doxygen_comment130 = new BitSet(new long[]{0x0000000000000200L});
	public static final BitSet FOLLOW_EOL_in_doxygen_comment134 = new BitSet(new long[]{0x0000000000000390L});
	public static final BitSet FOLLOW_set_in_doxygen_comment159 = new BitSet(new long[]{0x0000000000003FF0L});
	public static final BitSet FOLLOW_rest_of_line_in_doxygen_comment192 = new BitSet(new long[]{0x0000000000000200L});
	public static final BitSet FOLLOW_EOL_in_doxygen_comment207 = new BitSet(new long[]{0x0000000000002390L});
	public static final BitSet FOLLOW_fenced_code_block_in_doxygen_comment233 = new BitSet(new long[]{0x0000000000002190L});
	public static final BitSet FOLLOW_typedef_in_doxygen_comment255 = new BitSet(new long[]{0x0000000000000000L});
	public static final BitSet FOLLOW_EOF_in_doxygen_comment268 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_set_in_var_type302 = new BitSet(new long[]{0x00000000000038F2L});
	public static final BitSet FOLLOW_set_in_var_name347 = new BitSet(new long[]{0x00000000000039F2L});
	public static final BitSet FOLLOW_CODE_FENCE_in_fenced_code_block395 = new BitSet(new long[]{0x0000000000003FF0L});
	public static final BitSet FOLLOW_rest_of_line_in_fenced_code_block407 = new BitSet(new long[]{0x0000000000000200L});
	public static final BitSet FOLLOW_EOL_in_fenced_code_block418 = new BitSet(new long[]{0x0000000000003BF0L});
	public static final BitSet FOLLOW_set_in_fenced_code_block444 = new BitSet(new long[]{0x0000000000003FF0L});
	public static final BitSet FOLLOW_rest_of_line_in_fenced_code_block467 = new BitSet(new long[]{0x0000000000000200L});
	public static final BitSet FOLLOW_EOL_in_fenced_code_block482 = new BitSet(new long[]{0x0000000000003BF0L});
	public static final BitSet FOLLOW_CODE_FENCE_in_fenced_code_block505 = new BitSet(new long[]{0x0000000000000600L});
	public static final BitSet FOLLOW_S_in_fenced_code_block515 = new BitSet(new long[]{0x0000000000000200L});
	public static final BitSet FOLLOW_EOL_in_fenced_code_block525 = new BitSet(new long[]{0x0000000000000202L});
	public static final BitSet FOLLOW_XML_COMMAND_OPEN_in_typedef564 = new BitSet(new long[]{0x0000000000003FF0L});
	public static final BitSet FOLLOW_rest_of_line_in_typedef576 = new BitSet(new long[]{0x0000000000000200L});
	public static final BitSet FOLLOW_EOL_in_typedef587 = new BitSet(new long[]{0x0000000000003BF2L});
	public static final BitSet FOLLOW_set_in_typedef613 = new BitSet(new long[]{0x0000000000003FF0L});
	public static final BitSet FOLLOW_rest_of_line_in_typedef634 = new BitSet(new long[]{0x0000000000000200L});
	public static final BitSet FOLLOW_EOL_in_typedef649 = new BitSet(new long[]{0x0000000000003BF2L});
	public static final BitSet FOLLOW_set_in_rest_of_line696 = new BitSet(new long[]{0x0000000000003DF2L});
}
