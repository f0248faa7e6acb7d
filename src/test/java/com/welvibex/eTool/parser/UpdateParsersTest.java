/*
 * Feeds SOAP-wrapped XML to the update parsers through a namespace-aware SAX reader. Its input
 * stream yields at most 3 bytes per read, so element text can reach a handler in several pieces
 * that must be joined to keep whole values. The tests check category ids and parent links,
 * document fields, DomParser's range reading, and that a DocumentParser which cannot write ends
 * the parse with a SAXException.
 */
package com.welvibex.eTool.parser;

import static org.junit.Assert.assertEquals;

import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.webservices.DocumentParser;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/** The update parsers read the service's answers as they arrive, a few bytes at a time. */
public class UpdateParsersTest {

    /**
     * The body is wrapped in a soap Envelope and Body, with the namespace declared so that the
     * namespace-aware reader accepts the prefix.
     */
    private static void parse(String body, DefaultHandler handler) throws Exception {
        String xml = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new FilterInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))) {
            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                // Every read is capped at 3 bytes, so a value such as FUNC1 can be split across
                // several characters() calls.
                return super.read(buffer, offset, Math.min(length, 3));
            }
        }));
    }

    @Test
    public void categoriesKeepWholeIdsAndLinkEachParentToItsChildren() throws Exception {
        GetUpdatedCategoriesParser parser = new GetUpdatedCategoriesParser();
        parse("<return nrTotalResult=\"3\">"
                + "<category type=\"UPDATE\"><categoryId>FUNC1</categoryId><categoryTypeId>2</categoryTypeId><parentCategoryId>BUS1</parentCategoryId><parentCategoryId>BUS2</parentCategoryId></category>"
                + "<category type=\"UPDATE\"><categoryId>FAM1</categoryId><categoryTypeId>3</categoryTypeId><parentCategoryId>FUNC1</parentCategoryId></category>"
                + "<category type=\"DELETE\"><categoryId>FAM2</categoryId><categoryTypeId>3</categoryTypeId><parentCategoryId>FUNC1</parentCategoryId></category>"
                + "</return>", parser);
        // categoryTypeId 2 puts FUNC1 among the functions and 3 puts FAM1 among the families,
        // while type DELETE sends FAM2 to the delete list.
        assertEquals("[FUNC1]", parser.getUpdateFunctionsId().toString());
        assertEquals("[FAM1]", parser.getUpdateFamilyId().toString());
        assertEquals("[FAM2]", parser.getDeleteFamilyId().toString());
        // The TreeMap sorts the keys, so BUS1 comes before BUS2 whatever order the parser's map
        // keeps.
        assertEquals("{BUS1=[FUNC1], BUS2=[FUNC1]}", new java.util.TreeMap<>(parser.getAddedBindBusinnessFunction()).toString());
        assertEquals("{FUNC1=[FAM1]}", parser.getAddedBindFamiliesFunction().toString());
        assertEquals("{FUNC1=[FAM2]}", parser.getDeletedBindFamiliesFunction().toString());
        // Three category elements and nrTotalResult="3" agree here, so the count is 3 either way.
        assertEquals(3, parser.currentNbUpdate);
    }

    @Test
    public void documentsKeepWholeValues() throws Exception {
        UpdateDocumentParser parser = new UpdateDocumentParser();
        parse("<return nrTotalResult=\"1\"><doc type=\"UPDATE\"><docId>DOC1</docId><range rangeId=\"R1\"/>"
                + "<title>Installation guide</title><reference>REF-0042</reference><id>FILE1</id><size>602</size>"
                + "<filename>guide.pdf</filename><extension>pdf</extension></doc></return>", parser);
        DocumentModel document = parser.getDocumentsToUpdated().get(0);
        assertEquals("DOC1", document.getId());
        assertEquals("Installation guide", document.getTitle());
        assertEquals("REF-0042", document.getReference());
        assertEquals("guide.pdf", document.getFileName());
        // The rangeId attribute of the range element links R1 to DOC1.
        assertEquals("{R1=[DOC1]}", parser.getUpdatedBindRangeDocument().toString());
    }

    @Test
    public void updatedRangesAreReadFromTheirRangesElements() throws Exception {
        // DomParser reads the stream directly, with no SOAP envelope and no 3-byte chunking.
        List<RangeModel> ranges = new DomParser().parseUpdatedRanges(new ByteArrayInputStream(
                "<return><ranges><detail><id>R7</id><rangeName>Canalis KT</rangeName></detail></ranges></return>"
                        .getBytes(StandardCharsets.UTF_8)));
        assertEquals("R7 Canalis KT", ranges.get(0).getId() + " " + ranges.get(0).getName());
    }

    /** A folder stands for a temporary file that cannot be written. */
    @Test(expected = SAXException.class)
    public void aPdfChunkThatCannotBeWrittenEndsTheParse() throws Exception {
        // The expected SAXException passes the test only when the failed write is reported through
        // the parse.
        parse("<return>JVBERi0xLjQK</return>", new DocumentParser(Files.createTempDirectory("pdf").toFile()));
    }
}
