/*
 * Part of the stand-in for the company's server: the order report, a PDF made from the order's
 * data with Apache PDFBox.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class Report {

    /** {mimeType, base64EncodedValue} of the order's report. */
    static JsonObject of(StubServer server, JsonObject order) throws Exception {
        JsonObject summary = server.orderSummary(order);
        List<String> lines = new ArrayList<>();
        lines.add("Order " + summary.get("orderNumber").getAsString() + "  status " + summary.get("status").getAsString());
        lines.add("Bill to " + summary.get("billToName").getAsString());
        lines.add("");
        for (JsonElement element : server.deepOrder(order).getAsJsonArray("stops")) {
            JsonObject stop = element.getAsJsonObject();
            lines.add(stop.get("sequence").getAsString() + ". " + stop.get("comment").getAsString() + ", "
                    + stop.get("cityName").getAsString() + ", " + stop.get("state").getAsString()
                    + "  arrive " + stop.get("arrivalDate").getAsString()
                    + "  depart " + stop.get("departureDate").getAsString());
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 11);
                text.setLeading(16);
                text.newLineAtOffset(50, 740);
                for (String line : lines) {
                    text.showText(line);
                    text.newLine();
                }
                text.endText();
            }
            document.save(pdf);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("mimeType", "application/pdf");
        answer.addProperty("base64EncodedValue", Base64.getEncoder().encodeToString(pdf.toByteArray()));
        return answer;
    }
}
