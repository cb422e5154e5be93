/*
 * Builds PDF receipts with the com.lowagie PDF API and passes each written file to
 * OpenFileUtil.openFile. Each public creator calls generer with a file name, a title, a status
 * label and a lambda. generer resolves the output path, writes the shared header, runs the lambda
 * to add the body, closes the document and then opens the file. The body helpers append tables and
 * paragraphs to the open Document, and the formatting helpers turn amounts, dates and options into
 * display text. Two nested event classes draw the header photo behind its cell and a footer rule
 * with the page number on every page.
 */
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPCellEvent;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import model.AppPaths;
import model.PanierReservation;
import model.Reservation;

/**
 * Générateur des reçus PDF de l'hôtel.
 * La palette, les typographies et le rendu visuel sont centralisés ici.
 */
public class TicketPDF {

    public static Reservation reservationAnnulee;

    /**
     * Shared palette as RGB colors: a near-black for bands, a gold accent, an ivory fill for field
     * cells, a grey for labels and a light line color for borders.
     */
    private static final Color NOIR = new Color(30, 32, 31);
    private static final Color OR = new Color(186, 144, 79);
    private static final Color IVOIRE = new Color(248, 246, 241);
    private static final Color GRIS = new Color(105, 107, 104);
    private static final Color LIGNE = new Color(231, 226, 217);
    private static final Color BLANC = Color.WHITE;

    private static final Locale FR = Locale.FRANCE;
    /**
     * Pattern for the issue timestamp: two-digit day, full French month name, year, the literal
     * "à", then 24-hour time. DATE_SEJOUR is the same pattern without the time.
     */
    private static final DateTimeFormatter DATE_DOCUMENT =
            DateTimeFormatter.ofPattern("dd MMMM yyyy 'à' HH:mm", FR);
    private static final DateTimeFormatter DATE_SEJOUR =
            DateTimeFormatter.ofPattern("dd MMMM yyyy", FR);

    /**
     * Body callback run by generer between open and close of the document. It declares Exception
     * so lambdas can call adders that throw DocumentException without wrapping it.
     */
    @FunctionalInterface
    private interface ContenuPDF {
        void ajouter(Document document) throws Exception;
    }

    /**
     * Every font in the receipts is Helvetica. Only size, style constant (Font.BOLD, NORMAL,
     * ITALIC) and color vary.
     */
    private static Font police(float taille, int style, Color couleur) {
        return new Font(Font.HELVETICA, taille, style, couleur);
    }

    /**
     * Numbers each stay with two digits in basket order, so the third reservation is titled
     * "SÉJOUR 03" and the tenth "SÉJOUR 10". An empty list still produces a header, the total
     * block and the closing message.
     */
    public static void creerTicket(PanierReservation panier) {
        generer("ticket.pdf", "REÇU DE RÉSERVATION", "PAIEMENT PAR CARTE", document -> {
            int numero = 1;

            for (Reservation reservation : panier.listeReservations) {
                ajouterReservation(document, reservation, "SÉJOUR " + String.format("%02d", numero++));
            }

            ajouterMontant(document, "TOTAL RÉGLÉ", panier.total());
            ajouterMessage(document, "Merci pour votre réservation. Nous vous souhaitons un excellent séjour.");
        });
    }

    /**
     * The refund amount is an int and is formatted by euros, so 45 prints as "45,00 €". The old
     * and new reservation cards appear in that order above it.
     */
    public static void creerTicketRemboursement(Reservation ancien, Reservation nouvelle, int remboursement) {
        generer("ticket_remboursement.pdf", "REÇU DE REMBOURSEMENT", "MODIFICATION DE SÉJOUR", document -> {
            ajouterReservation(document, ancien, "AVANT MODIFICATION");
            ajouterReservation(document, nouvelle, "APRÈS MODIFICATION");
            ajouterMontant(document, "MONTANT REMBOURSÉ", remboursement);
            ajouterMessage(document, "Le remboursement a été effectué avec succès.");
        });
    }

    public static void creerTicketRajout(Reservation ancien, Reservation nouvelle, int rajout) {
        generer("ticket_rajout.pdf", "COMPLÉMENT DE PAIEMENT", "MODIFICATION DE SÉJOUR", document -> {
            ajouterReservation(document, ancien, "AVANT MODIFICATION");
            ajouterReservation(document, nouvelle, "APRÈS MODIFICATION");
            ajouterMontant(document, "MONTANT AJOUTÉ", rajout);
            ajouterMessage(document, "Le paiement supplémentaire a été effectué avec succès.");
        });
    }

    /**
     * No amount table is produced here; an ivory information box stands in its place between the
     * cards and the closing message.
     */
    public static void creerTicketModificationSimple(Reservation ancien, Reservation nouvelle) {
        generer("ticket_modification.pdf", "MODIFICATION DE RÉSERVATION", "AUCUN AJUSTEMENT", document -> {
            ajouterReservation(document, ancien, "AVANT MODIFICATION");
            ajouterReservation(document, nouvelle, "APRÈS MODIFICATION");
            ajouterEncartInformation(document, "Modification effectuée sans ajustement de paiement.");
            ajouterMessage(document, "Merci pour votre confiance.");
        });
    }

    /**
     * A path failure from AppPaths is rethrown as RuntimeException to the caller. Any later
     * failure (folder, writing, opening) is only printed, so the caller gets no signal. The same
     * file name is reused on each call, so a new receipt overwrites the previous one of that kind.
     */
    private static void generer(String nomFichier, String titre, String statut, ContenuPDF contenu) {
        // A4 with margins in points (left 43, right 43, top 36, bottom 55). The larger bottom
        // margin leaves room for the footer that PiedDePage draws 20 points below it.
        Document document = new Document(PageSize.A4, 43, 43, 36, 55);
        String chemin;

        try {
            chemin = AppPaths.ticket(nomFichier);
        } catch (IOException e) {
            throw new RuntimeException("Erreur lors de la création du ticket PDF", e);
        }

        try {
            File fichier = new File(chemin);
            File dossier = fichier.getParentFile();

            // mkdirs is attempted only when a parent exists in the path and is missing. A false
            // result there stops generation before any file is opened.
            if (dossier != null && !dossier.exists() && !dossier.mkdirs()) {
                throw new IllegalStateException("Impossible de créer le dossier : " + dossier);
            }

            // The stream is closed by try-with-resources only after the inner finally has closed
            // the document, so the PDF trailer is written before the file handle is released.
            try (FileOutputStream sortie = new FileOutputStream(fichier)) {
                PdfWriter writer = PdfWriter.getInstance(document, sortie);
                // Footer handler and metadata are set before document.open(), because iText-style
                // writers take title and author into the info dictionary only before opening.
                writer.setPageEvent(new PiedDePage());

                document.addTitle(titre + " - Solvane Hospitality");
                document.addAuthor("Solvane Hospitality");

                document.open();
                try {
                    // Only the basket receipt "ticket.pdf" gets the full-height header. The three
                    // modification receipts pass compact=true, which shortens the photo and
                    // tightens spacing so two cards fit.
                    ajouterEnTete(document, titre, statut, !"ticket.pdf".equals(nomFichier));
                    contenu.ajouter(document);
                } finally {
                    document.close();
                }
            }

            OpenFileUtil.openFile(chemin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stacks the header as separate tables: a single-cell photo block, a dark two-column brand
     * band, the title, a fixed subtitle, then a two-cell info row with the current date-time and
     * the status label. Every spacing value has a compact and a full variant.
     */
    private static void ajouterEnTete(Document document, String titre, String statut, boolean compact) throws Exception {
        PdfPTable hero = new PdfPTable(1);
        hero.setWidthPercentage(100);

        PdfPCell photo = new PdfPCell();
        photo.setBorder(Rectangle.NO_BORDER);
        photo.setPadding(0f);
        // Fixed height 104 or 147 points. The photo is not cell content, so this height is what
        // sizes the image area.
        photo.setFixedHeight(compact ? 104f : 147f);
        photo.setBackgroundColor(NOIR);

        // The image bytes are read now, but drawing is deferred to PhotoPanoramique at layout
        // time. If the resource is absent, a gold text title with 20-point padding fills the black
        // cell instead.
        try (InputStream source = TicketPDF.class.getResourceAsStream("/images/vue_aerienne.jpg")) {
            if (source != null) {
                Image image = Image.getInstance(source.readAllBytes());
                photo.setCellEvent(new PhotoPanoramique(image, compact));
            } else {
                photo.addElement(new Paragraph("SOLVANE HOSPITALITY", police(18, Font.BOLD, OR)));
                photo.setPadding(20f);
            }
        }

        hero.addCell(photo);
        document.add(hero);

        // Relative column widths: 2.15 to 1 gives about 68% and 32% of the page width.
        PdfPTable bande = new PdfPTable(new float[]{2.15f, 1f});
        bande.setWidthPercentage(100);
        PdfPCell marque = celluleSimple(
                "SOLVANE HOSPITALITY", police(10.5f, Font.BOLD, OR), NOIR, Element.ALIGN_LEFT, 10
        );
        PdfPCell signature = celluleSimple(
                "HÔTEL & RÉSERVATIONS", police(8, Font.NORMAL, BLANC), NOIR, Element.ALIGN_RIGHT, 10
        );
        bande.addCell(marque);
        bande.addCell(signature);
        bande.setSpacingAfter(compact ? 12f : 17f);
        document.add(bande);

        Paragraph titreDoc = new Paragraph(titre, police(20, Font.BOLD, NOIR));
        titreDoc.setSpacingAfter(compact ? 2f : 4f);
        document.add(titreDoc);

        Paragraph sousTitre = new Paragraph(
                "Votre document de séjour personnalisé", police(10, Font.NORMAL, GRIS)
        );
        sousTitre.setSpacingAfter(compact ? 9f : 13f);
        document.add(sousTitre);

        // 1.2 to 1 splits the info row about 55% and 45%, with the issue date on the left.
        PdfPTable informations = new PdfPTable(new float[]{1.2f, 1f});
        informations.setWidthPercentage(100);
        informations.addCell(celluleInformation(
                "DOCUMENT ÉMIS LE", LocalDateTime.now().format(DATE_DOCUMENT)
        ));
        informations.addCell(celluleInformation("OPÉRATION", statut));
        informations.setSpacingAfter(compact ? 11f : 15f);
        document.add(informations);
    }

    /**
     * Each card is a two-column table: a header spanning both columns, six fields filling three
     * rows of two, then a price row spanning both. Keep-together moves the whole card to the next
     * page rather than splitting it.
     */
    private static void ajouterReservation(Document document, Reservation reservation, String titre) throws Exception {
        PdfPTable fiche = new PdfPTable(new float[]{1f, 1f});
        fiche.setWidthPercentage(100);
        fiche.setKeepTogether(true);
        fiche.setSpacingAfter(9f);

        PdfPCell entete = celluleSimple(titre, police(10.2f, Font.BOLD, OR), NOIR, Element.ALIGN_LEFT, 8);
        entete.setColspan(2);
        fiche.addCell(entete);

        // getClient() is dereferenced directly, so the reservation must carry a client. The other
        // fields fall back to "Non renseigné" through valeur or date.
        ajouterChamp(fiche, "CLIENT", reservation.getClient().getPrenom() + " " + reservation.getClient().getNom());
        ajouterChamp(fiche, "CHAMBRE", valeur(reservation.getChambre()));
        ajouterChamp(fiche, "ARRIVÉE", date(reservation.getDateDebut()));
        ajouterChamp(fiche, "DÉPART", date(reservation.getDateFin()));
        // Nights are computed by Reservation.getDuree from the start and end dates and printed
        // with a "nuit(s)" suffix.
        ajouterChamp(fiche, "DURÉE", Reservation.getDuree(reservation.getDateDebut(), reservation.getDateFin()) + " nuit(s)");
        ajouterChamp(fiche, "OPTIONS", options(reservation.getOptions()));

        PdfPCell prix = celluleSimple(
                "MONTANT DU SÉJOUR  ·  " + euros(reservation.getPrixTotal()),
                police(11.5f, Font.BOLD, NOIR),
                IVOIRE,
                Element.ALIGN_RIGHT,
                8
        );
        prix.setColspan(2);
        // Replaces the no-border setting from celluleSimple with a single top rule, separating the
        // price from the field rows.
        prix.setBorder(Rectangle.TOP);
        prix.setBorderColor(LIGNE);
        fiche.addCell(prix);

        document.add(fiche);
    }

    /**
     * Builds one ivory cell with a small grey uppercase label stacked over the value. Only the
     * bottom border is drawn, so adjacent rows share a thin separator.
     */
    private static void ajouterChamp(PdfPTable tableau, String label, String valeur) {
        PdfPCell cellule = new PdfPCell();
        cellule.setBackgroundColor(IVOIRE);
        cellule.setBorder(Rectangle.BOTTOM);
        cellule.setBorderColor(LIGNE);
        cellule.setPaddingLeft(11f);
        cellule.setPaddingRight(9f);
        cellule.setPaddingTop(5f);
        cellule.setPaddingBottom(5f);

        Paragraph etiquette = new Paragraph(label, police(7.5f, Font.BOLD, GRIS));
        etiquette.setSpacingAfter(3f);
        cellule.addElement(etiquette);
        cellule.addElement(new Paragraph(valeur, police(10, Font.NORMAL, NOIR)));

        tableau.addCell(cellule);
    }

    /**
     * Same label-over-value layout as ajouterChamp but borderless with uniform 9-point padding and
     * a bold value, used only in the header info row.
     */
    private static PdfPCell celluleInformation(String label, String valeur) {
        PdfPCell cellule = new PdfPCell();
        cellule.setBorder(Rectangle.NO_BORDER);
        cellule.setBackgroundColor(IVOIRE);
        cellule.setPadding(9f);

        Paragraph etiquette = new Paragraph(label, police(7.5f, Font.BOLD, GRIS));
        etiquette.setSpacingAfter(3f);
        cellule.addElement(etiquette);
        cellule.addElement(new Paragraph(valeur, police(9.5f, Font.BOLD, NOIR)));

        return cellule;
    }

    /**
     * Single-phrase cell with no border, vertically centered. Padding is applied on all four
     * sides.
     */
    private static PdfPCell celluleSimple(String texte, Font font, Color fond, int alignement, float marge) {
        PdfPCell cellule = new PdfPCell(new Phrase(texte, font));
        cellule.setBorder(Rectangle.NO_BORDER);
        cellule.setBackgroundColor(fond);
        cellule.setHorizontalAlignment(alignement);
        cellule.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellule.setPadding(marge);
        return cellule;
    }

    /**
     * Takes Object so both the int adjustments and whatever panier.total() returns can be passed.
     * Formatting is delegated to euros.
     */
    private static void ajouterMontant(Document document, String label, Object montant) throws DocumentException {
        PdfPTable total = new PdfPTable(new float[]{1.3f, 1f});
        total.setWidthPercentage(100);
        total.setSpacingBefore(3f);
        total.setSpacingAfter(12f);

        total.addCell(celluleSimple(label, police(10, Font.BOLD, BLANC), NOIR, Element.ALIGN_LEFT, 14));
        total.addCell(celluleSimple(euros(montant), police(17, Font.BOLD, OR), NOIR, Element.ALIGN_RIGHT, 12));

        document.add(total);
    }

    private static void ajouterEncartInformation(Document document, String message) throws DocumentException {
        PdfPTable tableau = new PdfPTable(1);
        tableau.setWidthPercentage(100);
        tableau.setSpacingBefore(3f);
        tableau.setSpacingAfter(12f);
        tableau.addCell(celluleSimple(message, police(10.5f, Font.BOLD, NOIR), IVOIRE, Element.ALIGN_CENTER, 15));
        document.add(tableau);
    }

    private static void ajouterMessage(Document document, String message) throws DocumentException {
        Paragraph fin = new Paragraph(message, police(9.5f, Font.ITALIC, GRIS));
        fin.setAlignment(Element.ALIGN_CENTER);
        fin.setSpacingAfter(6f);
        document.add(fin);
    }

    /**
     * Numbers get exactly two decimals in French format. Locale grouping may use a narrow or
     * ordinary no-break space; both are replaced by a plain space, so 1234.5 prints as "1 234,50
     * €". Non-numbers print via valeur, giving "Non renseigné €" for null.
     */
    private static String euros(Object montant) {
        if (montant instanceof Number nombre) {
            NumberFormat format = NumberFormat.getNumberInstance(FR);
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            String chiffre = format.format(nombre.doubleValue())
                    .replace('\u202f', ' ')
                    .replace('\u00A0', ' ');
            return chiffre + " €";
        }
        return valeur(montant) + " €";
    }

    /**
     * Accepts LocalDate and java.sql.Date, formatted with DATE_SEJOUR. Any other type prints its
     * toString, and null prints "Non renseigné".
     */
    private static String date(Object date) {
        if (date instanceof LocalDate jour) {
            return jour.format(DATE_SEJOUR);
        }
        if (date instanceof Date jourSQL) {
            return jourSQL.toLocalDate().format(DATE_SEJOUR);
        }
        return valeur(date);
    }

    private static String valeur(Object objet) {
        return objet == null ? "Non renseigné" : String.valueOf(objet);
    }

    /**
     * Null, blank text or "[]" (the string form of an empty list) all become "Aucune". Any other
     * value is printed as-is, brackets included, for example "[Petit-déjeuner]".
     */
    private static String options(Object objet) {
        if (objet == null) {
            return "Aucune";
        }

        String texte = String.valueOf(objet).trim();
        return texte.isEmpty() || texte.equals("[]") ? "Aucune" : texte;
    }

    /**
     * Cell event that paints the header photo as a cover image. It scales the image to fill the
     * cell on both axes, centers it and clips away the overflow.
     */
    private static class PhotoPanoramique implements PdfPCellEvent {

        private final Image image;
        private final boolean compact;

        PhotoPanoramique(Image image, boolean compact) {
            this.image = image;
            this.compact = compact;
        }

        @Override
        public void cellLayout(PdfPCell cellule, Rectangle zone, PdfContentByte[] calques) {
            // The background canvas is drawn beneath the cell's own content layer, so the photo
            // sits behind anything the cell holds.
            PdfContentByte canvas = calques[PdfPTable.BACKGROUNDCANVAS];
            canvas.saveState();

            try {
                canvas.rectangle(zone.getLeft(), zone.getBottom(), zone.getWidth(), zone.getHeight());
                canvas.clip();
                // After clip(), newPath ends the rectangle path without stroking or filling it,
                // leaving only the clipping region.
                canvas.newPath();

                // Image agrandie pour couvrir toute la cellule, centrée puis rognée par le clip
                float ratio = Math.max(
                        zone.getWidth() / image.getWidth(),
                        zone.getHeight() / image.getHeight()
                );
                // Worked example: a 509-point-wide cell (A4 595 minus 86 of margins), 147 high,
                // and a 1200×800 image. The ratio is max(0.424, 0.184) = 0.424, giving 509 ×
                // 339.3. Then x equals the cell's left edge and y sits 96.2 below the cell bottom.
                float largeur = image.getWidth() * ratio;
                float hauteur = image.getHeight() * ratio;
                float x = zone.getLeft() + (zone.getWidth() - largeur) / 2f;
                // In compact mode the image is lowered by up to 31 points, never more than half
                // the overflow, so a higher band of the photo shows. With height 104 the overflow
                // half is 117.6, so the full 31 applies.
                float decalage = compact ? Math.min(31f, (hauteur - zone.getHeight()) / 2f) : 0f;
                float y = zone.getBottom() + (zone.getHeight() - hauteur) / 2f - decalage;

                // The matrix scales the unit-sized image to largeur by hauteur without rotation
                // and places its lower-left corner at x, y.
                canvas.addImage(image, largeur, 0f, 0f, hauteur, x, y);
            } catch (DocumentException e) {
                throw new IllegalStateException("Impossible d'insérer la photo dans le PDF", e);
            } finally {
                // Restoring the graphics state removes the clip, so later drawing on this canvas
                // is not limited to the photo cell.
                canvas.restoreState();
            }
        }
    }

    /**
     * Page event run at the end of every page. It draws a thin rule and a footer line below the
     * bottom margin directly on the page canvas.
     */
    private static class PiedDePage extends PdfPageEventHelper {

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            try {
                PdfContentByte canvas = writer.getDirectContent();
                float gauche = document.left();
                float droite = document.right();
                // With the 55-point bottom margin, document.bottom() is 55, so the text baseline
                // is at 35 and the rule at 47 points from the page edge.
                float bas = document.bottom() - 20;

                canvas.saveState();
                canvas.setColorStroke(LIGNE);
                canvas.setLineWidth(0.8f);
                canvas.moveTo(gauche, bas + 12);
                canvas.lineTo(droite, bas + 12);
                canvas.stroke();
                canvas.restoreState();

                // Built on each page with CP1252 encoding so accented letters such as Ô render.
                // Any failure is printed and the page is still emitted without its footer.
                BaseFont base = BaseFont.createFont(
                        BaseFont.HELVETICA,
                        BaseFont.CP1252,
                        false
                );
                Font pied = new Font(base, 8, Font.NORMAL, GRIS);

                ColumnText.showTextAligned(
                        canvas,
                        Element.ALIGN_LEFT,
                        new Phrase("SOLVANE HOSPITALITY  |  HÔTEL & RÉSERVATIONS", pied),
                        gauche,
                        bas,
                        0
                );
                // Right-aligned at the right margin, so the page number ends flush with the text
                // column.
                ColumnText.showTextAligned(
                        canvas,
                        Element.ALIGN_RIGHT,
                        new Phrase("PAGE " + writer.getPageNumber(), pied),
                        droite,
                        bas,
                        0
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
