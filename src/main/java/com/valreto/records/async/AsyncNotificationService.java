/*
 * Creates one unviewed notification row for each receiver, each linking the same sender and
 * document, on the executor bean named notificationExecutor so the caller does not wait. The
 * sender, document and receivers are attached as references built from their ids, so the rows can
 * be built without loading each user. All inserts share one transaction, which commits after the
 * loop and flush finish.
 */
package com.valreto.records.async;

import com.valreto.records.entities.Document;
import com.valreto.records.entities.Notification;
import com.valreto.records.entities.User;

import jakarta.persistence.EntityManager;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class AsyncNotificationService {
    private final EntityManager entityManager;

    @Async("notificationExecutor")
    @Transactional
    public void sendNotificationsAsync(
            Integer senderId,
            List<Integer> receivers,
            Integer documentId
    ) {
        // A null or empty receiver list returns before any reference is made or any row is
        // written.
        if (receivers == null || receivers.isEmpty()) return;

        // Get Proxies
        User sender = entityManager.getReference(User.class, senderId);
        Document document = entityManager.getReference(Document.class, documentId);

        for (Integer receiverId : receivers) {
            Notification notification = new Notification();
            notification.setSender(sender);
            notification.setReceiver(entityManager.getReference(User.class, receiverId));
            notification.setDocument(document);
            notification.setViewed(false);

            entityManager.persist(notification);
        }

        // Flushing sends the queued inserts before the method returns, so a foreign-key failure
        // for an id with no row shows up here.
        entityManager.flush();
    }
}
