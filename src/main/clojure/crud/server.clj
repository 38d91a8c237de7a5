(ns crud.server
  (:require [clojure.data.json :as json])
  (:import (com.sun.net.httpserver HttpHandler HttpServer)
           (java.net InetSocketAddress)))

(def items (atom (sorted-map)))
(def last-id (atom 0))
(def bad [400 {:error "not a JSON object"}])
(def no-method [405 {:error "method not allowed"}])

(defn- save [id item]
  ((swap! items assoc id (assoc item "id" id)) id))

(defn- respond [method path item]
  (let [id (some->> path (re-matches #"/items/(\d+)") second parse-long)
        found (get @items id)]
    (cond
      (= path "/items")
      (case method
        "GET" [200 (vec (vals @items))]
        "POST" (if (map? item) [201 (save (swap! last-id inc) item)] bad)
        no-method)
      (nil? found) [404 {:error "not found"}]
      :else
      (case method
        "GET" [200 found]
        "PUT" (if (map? item) [200 (save id item)] bad)
        "DELETE" (do (swap! items dissoc id) [200 found])
        no-method))))

(defn- handle [ex]
  (let [item (try (json/read-str (slurp (.getRequestBody ex))) (catch Exception _))
        [status body] (respond (.getRequestMethod ex) (.getPath (.getRequestURI ex)) item)]
    (.add (.getResponseHeaders ex) "Content-Type" "application/json")
    (.sendResponseHeaders ex status 0)
    (spit (.getResponseBody ex) (json/write-str body))))

(defn -main [& [port]]
  (doto (HttpServer/create (InetSocketAddress. (parse-long (or port "3000"))) 0)
    (.createContext "/items" (reify HttpHandler (handle [_ ex] (handle ex))))
    (.start)))
